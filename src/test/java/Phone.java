/*
 * Sets up MicroEmulator once per JVM with a headless display and hands out off-screen images the
 * size of MainCanvas, so LCDUI drawing code can run under JUnit. The static flag limits the device
 * setup to the first call; later calls only make a new image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

// The phone for the tests: MicroEmulator's device without a window, and a screen to draw on.
public class Phone {
	private static boolean ready;

	public static Image screen() {
		if (!ready) {
			// The context supplies the emulator's display, input and fonts, loads resources from
			// the test class path and refuses platform requests.
			EmulatorContext context = new EmulatorContext() {
				DisplayComponent component = new NoUiDisplayComponent();
				InputMethod input = new J2SEInputMethod();
				DeviceDisplay display = new J2SEDeviceDisplay(this);
				FontManager fonts = new J2SEFontManager();

				public DisplayComponent getDisplayComponent() { return component; }
				public InputMethod getDeviceInputMethod() { return input; }
				public DeviceDisplay getDeviceDisplay() { return display; }
				public FontManager getDeviceFontManager() { return fonts; }
				public java.io.InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
				public boolean platformRequest(String url) { return false; }
			};
			try {
				// The device is installed before the image below is made, since MicroEmulator
				// creates images through the current device.
				DeviceFactory.setDevice(DeviceImpl.create(context, Phone.class.getClassLoader(),
						DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
			} catch (java.io.IOException e) {
				// A failure to load the device description ends the test as an unchecked
				// exception.
				throw new RuntimeException(e);
			}
			ready = true;
		}
		// Every call returns a new blank image, so graphics() draws on one that nothing else
		// keeps.
		return Image.createImage(MainCanvas.WIDTH, MainCanvas.HEIGHT);
	}

	public static Graphics graphics() {
		return screen().getGraphics();
	}
}
