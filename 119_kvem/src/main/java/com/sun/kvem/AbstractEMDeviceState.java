package com.sun.kvem;

import com.sun.jme.emulator.events.spi.EventManagerSpi;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

/**
 * Base class for all implementations of the {@link DeviceStateSpi} inteface.
 * The implementation includes the generic functionality, like setting shared
 * values.
 * 
 */
public abstract class AbstractEMDeviceState extends JComponent implements DeviceStateSpi {
	private static final Logger LOGGER = Logger.getLogger(AbstractEMDeviceState.class);

	/**
	 * The current scale used for displaying this device state, should be set by
	 * subclasses before any calls to <code>repaint()</code>
	 */
	protected int scale = 1;

	/**
	 * The current auto scale used for displaying this device state, should be
	 * changed by using {@link #updateAutoScale} after {@link #setRotation}
	 * or changing the image
	 */
	protected double autoScale = 1.0;

	/**
	 * Use auto scaling of the device if calculated screen resolution is to
	 * small
	 */
	private boolean useAutoScale = false;

	/**
	 * The smallest available display resolution, reduced by some extra room
	 */
	private Dimension displayResolution;

	/**
	 * Save the original Network indicator bounds
	 */
	private Rectangle originalNetworkIndicatorBounds;

	/**
	 * The current state of all input states (button pressed and released etc.).
	 * Input state 0 is hard coded to be true always. So position 0 in the
	 * array, is state 1
	 */
	protected boolean[] inputStates;

	/**
	 * The number of input states this device uses.
	 */
	protected int inputStateCount;

	/**
	 * List of all the {@link InputAwareControl} that are able to handle input
	 * events for this device.
	 */
	protected List<InputAwareControl> buttonListeners = new ArrayList<InputAwareControl>();

	/**
	 * The current orientation of the device
	 */
	Orientation rotation;

	/**
	 * The image describing this device in its default state.
	 */
	BufferedImage defaultSkin;

	/**
	 * The image describing this device in the pressed state.
	 */
	BufferedImage pressedSkin;

	/**
	 * The image describing this device in the highlighted state.
	 */
	BufferedImage highlightedSkin;

	/**
	 * The rotated version of {@link #defaultSkin}
	 */
	BufferedImage defaultSkinRotated;

	/**
	 * The rotated version of {@link #pressedSkin}
	 */
	BufferedImage pressedSkinRotated;

	/**
	 * The rotated version of {@link #highlightedSkin}
	 */
	BufferedImage highlightedSkinRotated;

	/**
	 * The current image that is used to paint the device.
	 */
	protected Image currentSkin;

	/**
	 * The list of screens registered with this state
	 */
	protected ArrayList<Screen> screens = new ArrayList<Screen>();

	/**
	 * This device (but not related components, like the {@link #networkIndicator}).
	 */
	protected JComponent device;

	/**
	 * The network indicator. Kept separate because it is painted using
	 * <code>repaint</code>.
	 */
	protected ImageComponent networkIndicator;

	/**
	 * The name of this specific device state.
	 */
	private String name;

	/**
	 * Event manager used to send generated events to phone
	 */
	protected EventManagerSpi eventManager;

	/**
	 * List of orientations that the implementing class supports.
	 */
	private SupportedOrientations supportedOrientations = new SupportedOrientations();

	/**
	 * Sets the network indicator that should be used.
	 * 
	 * @param networkIndicator
	 *            The network indicator that is used to indicate active network
	 *            activity.
	 */
	public void setNetworkIndicator(ImageComponent networkIndicator) {
		this.networkIndicator = networkIndicator;
	}

	public void setEventManager(EventManagerSpi eventManager) {
		this.eventManager = eventManager;
	}

	/**
	 * Set the swing component containing the device.
	 * 
	 * @param device
	 *            The swing component that contains the entire device
	 */
	public void setDevice(JComponent device) {
		this.device = device;
	}

	/**
	 * Should auto scaling be enabled.
	 * 
	 * Auto scaling will automatically look at the smallest available screen
	 * resolution and use that to scale the emulators to fit inside.
	 * 
	 * @param useAutoScale
	 *            True if auto scaling should be enabled. False if it should not
	 *            and just be drawn as large as possible.
	 */
	public void setUseAutoScale(boolean useAutoScale) {
		this.useAutoScale = useAutoScale;
	}

	/**
	 * The default state of the device
	 * 
	 * @return The default state of the device
	 */
	public BufferedImage getDefaultSkin() {
		return defaultSkinRotated;
	}

	/**
	 * The pressed state of the device
	 * 
	 * @return The pressed state of the device
	 */
	public BufferedImage getPressedImage() {
		return pressedSkinRotated;
	}

	/**
	 * The highlighted state of the device
	 * 
	 * @return The highlighted state of the device
	 */
	public BufferedImage getHighlightedImage() {
		return highlightedSkinRotated;
	}

	/**
	 * Set the image to use when the device is in its default state.
	 * 
	 * @param defaultSkin
	 *            The image to use when the device is in its default state
	 */
	public void setDefaultSkin(BufferedImage defaultSkin) {
		this.defaultSkin = defaultSkin;
	}

	/**
	 * Set the image to use when the device is in its pressed state.
	 * 
	 * @param pressedSkin
	 *            The image to use when the device is in its pressed state
	 */
	public void setPressedSkin(BufferedImage pressedSkin) {
		this.pressedSkin = pressedSkin;
	}

	/**
	 * Set the image to use when the device is in its highlighted state.
	 * 
	 * @param highlightedSkin
	 *            The image to use when the device is in its highlighted state
	 */
	public void setHighlightedSkin(BufferedImage highlightedSkin) {
		this.highlightedSkin = highlightedSkin;
	}

	/**
	 * Associates a given screen with this device state
	 * 
	 * @param screen
	 */
	public void addScreen(Screen screen) {
		screens.add(screen);
	}

	/**
	 * Add support for {@link Orientation#NORMAL}.
	 * 
	 * @param support
	 *            True if this orientation is supported
	 */
	public void setSupportsOrientation0(boolean support) {
		supportedOrientations.set(Orientation.NORMAL, support);
	}

	/**
	 * Add support for {@link Orientation#RIGHT}.
	 * 
	 * @param support
	 *            True if this orientation is supported
	 */
	public void setSupportsOrientation90(boolean support) {
		supportedOrientations.set(Orientation.RIGHT, support);
	}

	/**
	 * Add support for {@link Orientation#UPSIDE_DOWN}.
	 * 
	 * @param support
	 *            True if this orientation is supported
	 */
	public void setSupportsOrientation180(boolean support) {
		supportedOrientations.set(Orientation.UPSIDE_DOWN, support);
	}

	/**
	 * Add support for the {@link Orientation#LEFT}.
	 * 
	 * @param support
	 *            True if this orientation is supported
	 */
	public void setSupportsOrientation270(boolean support) {
		supportedOrientations.set(Orientation.LEFT, support);
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Create resources needed for this device state.
	 * 
	 * @throws IllegalStateException If the device state is not valid.
	 */
	public void create() throws IllegalStateException {
		// Slot i holds input state i+1, because state 0 has no slot, so setInputStateCount must be
		// called before create.
		inputStates = new boolean[inputStateCount];

		if (!supportedOrientations.hasSupportedOrientation()) {
			throw new IllegalStateException("Device state " + getName() + " does not support any orientation.");
		}

		// Calculate the smallest screen resolution to enable scaling
		GraphicsEnvironment genv = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] devices = genv.getScreenDevices();
		// Takes the smallest width and smallest height over every configuration of every screen
		// device, even when they come from different monitors. For example, 1920x1080 and
		// 1280x1024 give 1280x1024.
		for (int i = 0; i < devices.length; i++) {
			GraphicsConfiguration[] configs = devices[i].getConfigurations();
			for (int j = 0; j < configs.length; j++) {
				Rectangle bounds = configs[j].getBounds();
				if (displayResolution == null) {
					displayResolution = bounds.getSize();
				} else {
					displayResolution.width = Math.min(displayResolution.width, bounds.width);
					displayResolution.height = Math.min(displayResolution.height, bounds.height);
				}
			}
		}

		// Allow some extra room to enable users to see the toolbar and some
		// information
		displayResolution.height -= 150;
		displayResolution.width -= 50;
	}

	/**
	 * Initialize the device to a specific orientation and scale. This method
	 * must be called before the frame containing this device is shown for
	 * rotation to work correctly (and the displayed size to be correct!).
	 */
	public void start() {
		if (networkIndicator != null) {
			// The untranslated bounds are recorded before the first setRotation, because every
			// rotation translates from these bounds and not from the current ones, so rotations
			// never compound.
			originalNetworkIndicatorBounds = networkIndicator.getBounds();
		}

		// use the default image for state this device does not have
		if (highlightedSkin == null) {
			highlightedSkin = defaultSkin;
		}

		if (pressedSkin == null) {
			pressedSkin = defaultSkin;
		}

		// Start with the default orientation and scale
		setRotation(Orientation.NORMAL);
		currentSkin = defaultSkinRotated;
		updateAutoScale();

		// update the scale from the first screen
		// TODO change this to not rely on using exactly the same scaling for
		// the entire device
		if (screens.size() > 0) {
			// The scale is set after setRotation has already sized the component, which is why
			// initBounds runs again at the end of start.
			scale = (screens.get(0)).getScale();
		}

		for (Screen screen : screens) {
			if (screen.isTouch()) {
				// add listener for input events
				ScreenDevice device = new ScreenDevice();
				device.setScreen(screen);
				// The event manager is passed by reference here, so setEventManager has to be
				// called before start for touch screens to send events.
				device.setEventManager(this.eventManager);
				device.setEventOnMouseMove(screen.isEventOnMouseMove());
				addControl(device);
			}
		}

		initBounds();
	}

	public double getAutoScale() {
		return autoScale;
	}

	/**
	 * Set up the initial values for this components bounds. It uses the
	 * preferred size, which has been calculated based on the scale and image.
	 */
	private void initBounds() {
		Dimension size = this.getPreferredSize();
		setBounds(0, 0, size.width, size.height);
	}

	public SupportedOrientations getSupportedOrientations() {
		return supportedOrientations;
	}

	public String getName() {
		return name;
	}

	/**
	 * Draw the skin for the device onto the given graphics context, using the
	 * correct scale and coordinates.
	 * 
	 * @param g
	 *            The {@link Graphics} to draw the skin on to.
	 * @param image
	 *            The image to draw. Must not be NULL.
	 * @param xp
	 * @param yp
	 * @param wp
	 * @param hp
	 */
	private void drawSkin(Graphics g, Image image, int xp, int yp, int wp, int hp) {
		// An empty clip draws nothing.
		if ((wp < 1) || (hp < 1)) {
			return;
		}

		// counteract the known scale to draw the image
		g.drawImage(image, xp, yp, xp + wp, yp + hp, (int) ((double) xp / scale / autoScale),
				(int) ((double) yp / scale / autoScale), (int) ((double) (xp + wp) / scale / autoScale),
				(int) ((double) (yp + hp) / scale / autoScale), null);
	}

	protected void paintComponent(Graphics g) {
		final Rectangle clip = g.getClipBounds();
		LOGGER.trace("Clipping area : " + clip);
		// The skin is painted first so the screens are drawn on top of it.
		drawSkin(g, currentSkin, clip.x, clip.y, clip.width, clip.height);
		for (Screen screen : screens) {
			screen.paint(g);
		}
	}

	/**
	 * Add a rotation listener for listening to rotation events on all screens
	 * 
	 * @param rl
	 *            The rotation listener to add
	 */
	public void addRotationListener(VMRotationListener rl) {
		for (Screen screen : screens) {
			screen.addRotationListener(rl);

		}
	}

	/**
	 * The current orientation of the device.
	 */
	public Orientation getOrientation() {
		return rotation;
	}

	/**
	 * Get the primary screen as an object so that VM's can query values and
	 * report changes.
	 * 
	 * @return The primary screen for this device
	 */
	public Object getPrimaryScreen() {
		// Throws IndexOutOfBoundsException when no screen has been added.
		return screens.get(0);
	}

	/**
	 * Rotate the visual representation of the device to the given orientation
	 * and adjust all components accordingly. This only rotates the represention
	 * of the device, including screen(s), background skin, buttons positions
	 * etc.
	 * 
	 * @param newRotation
	 *            The new orientation.
	 */
	public void setRotation(Orientation newRotation) {
		rotation = newRotation;
		// Width and height always come from the unrotated default skin, and each rotation starts
		// from the unrotated originals, so repeated rotations never accumulate interpolation blur.
		int width = defaultSkin.getWidth();
		int height = defaultSkin.getHeight();

		RotateTranslator translator = new RotateTranslator(newRotation, width, height);
		double rad = 0.0;
		int xpos = 0;
		int ypos = 0;
		switch (newRotation) {
		case NORMAL:
			defaultSkinRotated = defaultSkin;
			highlightedSkinRotated = highlightedSkin;
			pressedSkinRotated = pressedSkin;
			break;
		case RIGHT:
			rad = Math.PI / 2;
			// Translate-then-rotate maps a point (x, y) to (height - y, x), so a w x h skin lands
			// inside an h x w image.
			xpos = height;
			break;
		case UPSIDE_DOWN:
			rad = Math.PI;
			// Maps (x, y) to (width - x, height - y).
			xpos = width;
			ypos = height;
			break;
		case LEFT:
			rad = -Math.PI / 2;
			// Maps (x, y) to (y, width - x).
			ypos = width;
			break;
		default:
			// never to be used
			break;
		}

		// Perform transformation from the unrotated skin (0 degree) to the
		// currently selected rotation
		if (rad != 0) {
			AffineTransform transform = new AffineTransform();
			transform.translate(xpos, ypos);
			transform.rotate(rad);
			AffineTransformOp op = new AffineTransformOp(transform, AffineTransformOp.TYPE_BILINEAR);
			if ((newRotation == Orientation.LEFT) || (newRotation == Orientation.RIGHT)) {
				// The targets take the default skin's dimensions for all three images. The
				// highlighted and pressed skins must be non-null here, which start provides.
				defaultSkinRotated = new BufferedImage(height, width, defaultSkin.getType());
				highlightedSkinRotated = new BufferedImage(height, width, highlightedSkin.getType());
				pressedSkinRotated = new BufferedImage(height, width, pressedSkin.getType());
			} else {
				defaultSkinRotated = new BufferedImage(width, height, defaultSkin.getType());
				highlightedSkinRotated = new BufferedImage(width, height, highlightedSkin.getType());
				pressedSkinRotated = new BufferedImage(width, height, pressedSkin.getType());
			}
			op.filter(defaultSkin, defaultSkinRotated);
			op.filter(highlightedSkin, highlightedSkinRotated);
			op.filter(pressedSkin, pressedSkinRotated);
		}

		// Rotate the network indicator if applicable
		if (networkIndicator != null) {
			Rectangle newSize = translator.translateRect(originalNetworkIndicatorBounds);
			networkIndicator.rotate(newSize, newRotation);
		}

		// Any backlight state is dropped, and the device shows the default skin after a rotation.
		currentSkin = defaultSkinRotated;
		// This must run before repositioning and initBounds, since the screens and
		// getPreferredSize both read autoScale.
		updateAutoScale();

		// Controls and screens get the same translator, so their positions agree with the rotated
		// skin.
		repositionControls(translator);
		for (Screen screen : screens) {
			screen.reposition(translator, newRotation);

		}

		// calculate the location and the size of the new bounds
		initBounds();
	}

	/**
	 * Automatically scale the device to fit inside the current screen
	 * resolution. Should be done after {@link #setRotation} or changing the
	 * image.
	 */
	private void updateAutoScale() {
		if (useAutoScale) {
			int width = currentSkin.getWidth(null);
			int height = currentSkin.getHeight(null);
			// Auto scaling only ever shrinks. A 1000x2000 skin on a 1230x874 area gets min(1.23,
			// 0.437) = 0.437, and a skin that already fits gets 1.0.
			if ((width > displayResolution.width) || (height > displayResolution.height)) {
				autoScale = Math.min((double) displayResolution.width / width, (double) displayResolution.height
						/ height);
			} else {
				autoScale = 1.0;
			}
			// When auto scaling is off, autoScale keeps its previous value and the screens are not
			// told anything.
			for (Screen screen : screens) {
				screen.setAutoScale(autoScale);
			}
		}
	}

	/**
	 * Reposition and rotate all controls contained within this skin.
	 * 
	 * @param translator
	 *            The translator to use for translate positions
	 * 
	 */
	abstract void repositionControls(PositionTranslator translator);

	/**
	 * The preferred size is the pixel size of the rotated background image
	 * multiplied by the current scale at which the device is drawn.
	 */
	public Dimension getPreferredSize() {
		// The int casts truncate, so a fractional autoScale can round the size down by one pixel.
		return new Dimension((int) (defaultSkinRotated.getWidth() * scale * autoScale),
				(int) (defaultSkinRotated.getHeight() * scale * autoScale));
	}

	/**
	 * Repaint part of the device component immediately.
	 */

	void repaintNow(int x, int y, int w, int h) {
		device.repaint(x, y, w, h);
	}

	public void setNetworkIndicatorVisibility(boolean visible) {
		if (networkIndicator != null) {
			LOGGER.debug("Set NetworkIndicator visibility to " + visible);
			networkIndicator.setVisible(visible);
			networkIndicator.repaint();
		}
	}

	/**
	 * Set the backlight on the device
	 * 
	 * @param value
	 *            true turns the backlight on
	 */
	public void setBacklight(boolean value) {
		if (value) {
			currentSkin = highlightedSkinRotated;
		} else {
			currentSkin = defaultSkinRotated;
		}
		// The repaint goes to the enclosing device component and covers the whole scaled skin, so
		// both the skin and its surrounding parts are redrawn.
		repaintNow(0, 0, (int) (defaultSkinRotated.getWidth() * scale * autoScale), (int) (defaultSkinRotated
				.getHeight() * scale * autoScale));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sun.kvem.DeviceStateSpi#repaintNow(java.awt.Shape)
	 */
	public void repaintNow(Shape shape) {
		// The shape is given in unscaled skin coordinates and is scaled here to component pixels.
		// Shapes other than Rectangle and Polygon cause no repaint.
		if (shape instanceof Rectangle) {
			Rectangle rect = (Rectangle) shape;
			this.repaint((int) (rect.x * scale * autoScale), (int) (rect.y * scale * autoScale),
					(int) (rect.width * scale * autoScale), (int) (rect.height * scale * autoScale));
		} else if (shape instanceof Polygon) {
			Polygon poly = (Polygon) shape;
			int[] inX = poly.xpoints;
			int[] inY = poly.ypoints;
			int[] outX = new int[inX.length];
			int[] outY = new int[inX.length];
			for (int i = 0; i < inX.length; i++) {
				outX[i] = (int) (inX[i] * scale * autoScale);
				outY[i] = (int) (inY[i] * scale * autoScale);
			}
			Polygon outP = new Polygon(outX, outY, inX.length);

			// Only the bounding box of the scaled polygon is repainted.
			repaint(outP.getBounds());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.Component#setVisible(boolean)
	 */
	public void setVisible(boolean arg) {
		// Screens and the network indicator are separate components, so visibility has to be
		// passed on to each of them.
		super.setVisible(arg);
		for (Screen screen : screens) {
			screen.setVisible(arg);
		}
		if (networkIndicator != null) {
			networkIndicator.setVisible(arg);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sun.kvem.DeviceStateSpi
	 * #buttonPressed(java.lang.Object)
	 */
	public void buttonPressed(Object button) {
		// Every registered control must also implement ButtonsListener, otherwise the cast below
		// throws ClassCastException. The size is read once, before the loop.
		int size = this.buttonListeners.size();
		LOGGER.debug("Notifying " + size + " ButtonListeners about buttonPressed event");
		for (int i = 0; i < size; i++) {
			((ButtonsListener) this.buttonListeners.get(i)).buttonPressed(button);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sun.kvem.DeviceStateSpi
	 * #buttonReleased(java.lang.Object)
	 */
	public void buttonReleased(Object button) {
		int size = this.buttonListeners.size();
		LOGGER.debug("Notifying " + size + " ButtonListeners about buttonReleased event");
		for (int i = 0; i < size; i++) {
			((ButtonsListener) this.buttonListeners.get(i)).buttonReleased(button);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sun.kvem.DeviceStateSpi
	 * #activateInputState(int)
	 */
	public void activateInputState(int index) {
		LOGGER.debug("Activating input state " + index);
		// Valid indexes run from 1 to inputStateCount. Index 0 or a larger value throws
		// ArrayIndexOutOfBoundsException.
		inputStates[index - 1] = true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sun.kvem.DeviceStateSpi
	 * #deactivateInputState(int)
	 */
	public void deactivateInputState(int index) {
		LOGGER.debug("Deactivating input state " + index);
		inputStates[index - 1] = false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sun.kvem.DeviceStateSpi
	 * #getInputState()
	 */
	public int getInputState() {
		// The highest active state wins. With states 1 and 3 active, this returns 3, and with none
		// active it returns 0.
		for (int i = inputStateCount - 1; i >= 0; i--) {
			if (inputStates[i]) {
				LOGGER.debug("Current input state is " + (i + 1));
				return i + 1;
			}
		}
		LOGGER.debug("Current input state is 0");
		return 0;
	}

	/**
	 * Set how many input states this device has.
	 * 
	 * Input state 0 is always defined and does not have to be counted for here.
	 * 
	 * @param inputStates
	 *            2 devices has 1 input state (0 and 1)
	 */
	public void setInputStateCount(int inputStates) {
		// Takes effect only at the next create, which sizes inputStates from this value.
		this.inputStateCount = inputStates;
	}

	/**
	 * Add a generic input control to this device. This method should be called
	 * for all controls that should be able to recieve input events for a specif
	 * device state.
	 * 
	 * @param control
	 *            The input control to add.
	 */
	public abstract void addControl(DeviceInput control);

	public Screen[] getScreens() {
		// The returned array is separate from the list, so changing it does not add or remove
		// screens.
		return screens.toArray(new Screen[0]);
	}
}
