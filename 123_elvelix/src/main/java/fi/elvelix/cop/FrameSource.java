package fi.elvelix.cop;

/**
 * A payload that can produce a frame from itself.
 */
public interface FrameSource extends Payload2{

	Frame getFrame();
	
}
