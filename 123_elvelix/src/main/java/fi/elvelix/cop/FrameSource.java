/*
 * A coprocessor command that can also hand out a Frame.
 */
package fi.elvelix.cop;

public interface FrameSource extends CopCommand{

	Frame getFrame();
	
}
