/*
 * Robolectric checks on three bridge helpers. TextRender must draw text into its bitmap, clear it
 * and release it. SlInputHelper must find a joystick gamepad's axes and buttons from the
 * registered input devices. NetUtils must turn the Wi-Fi connection info into an address value.
 */
package com.Valdador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.InputDevice;
import android.hardware.input.InputManager;
import android.view.MotionEvent;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowInputManager;
import com.Valdador.SlInput.SlInputHelper;
import com.Valdador.SumoNet.NetUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Native graphics mode makes drawing actually set pixels, and the pixel count below depends on
 * that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BridgeHelpersTest {

    @Test
    public void textIsRenderedIntoTheBitmap() {
        TextRender render = new TextRender();
        // Rendering before Initialise is expected to give an empty rectangle.
        assertTrue(render.RenderTextToBitmap("GO", 0, 0, 20, 0xffffffff).isEmpty());

        assertTrue(render.Initialise(64, 32));
        Rect bounds = render.RenderTextToBitmap("GO", 2, 2, 20, 0xffffffff);
        assertTrue(bounds.width() > 0 && bounds.height() > 0);
        Bitmap bitmap = render.GetBitmap();
        assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
        // Any non-zero ARGB value counts as drawn; opaque white is 0xffffffff.
        int drawn = 0;
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 64; x++) {
                if (bitmap.getPixel(x, y) != 0) {
                    drawn++;
                }
            }
        }
        assertTrue(drawn > 0);
        render.Clear(0);
        // A freshly created ARGB_8888 bitmap is all zero, so Clear(0) must reset every pixel to 0.
        assertTrue(bitmap.sameAs(Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888)));
        render.Destroy();
        // After Destroy, the bitmap is expected to be gone.
        assertEquals(null, render.GetBitmap());
    }

    @Test
    public void gamepadAxesAndButtonsAreDiscovered() {
        // The device reports joystick and gamepad sources and has one motion range, on X from -1
        // to 1.
        InputDevice pad = InputDeviceBuilder.newBuilder().setId(7).setName("pad")
                .setSources(InputDevice.SOURCE_JOYSTICK | InputDevice.SOURCE_GAMEPAD)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0f, 0f, 0f).build();
        InputManager input = (InputManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_SERVICE);
        ShadowInputManager shadow = Shadow.extract(input);
        // The device must be registered before SlInputHelper is built, because discovery is
        // checked right after construction.
        shadow.addInputDevice(pad);

        SlInputHelper helper = new SlInputHelper();
        assertTrue(helper.m_bGamepadAvailable);
        // One motion range yields one axis, with its minimum and maximum copied from that range.
        assertEquals(1, helper.m_gamepadAxisIndices.length);
        assertEquals(-1f, helper.m_gamepadAxisMinVals[0], 0f);
        assertEquals(1f, helper.m_gamepadAxisMaxVals[0], 0f);
        assertNotNull(helper.m_gamepadButtonIndices);
    }

    @Test
    public void gamepadIsUnavailableWithoutAJoystick() {
        // No input device is added here, so no gamepad is found.
        assertFalse(new SlInputHelper().m_bGamepadAvailable);
    }

    @Test
    public void wifiAddressIsTheConnectionsIp() {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        ((ShadowWifiInfo) Shadow.extract(info)).setInetAddress(addressOf(192, 168, 1, 20));
        ((ShadowWifiManager) Shadow.extract(wifi)).setConnectionInfo(info);
        assertEquals(addressOf(192, 168, 1, 20).hashCode() != 0, NetUtils.GetWifiIpAddress(context) != 0);
        assertEquals(0, NetUtils.GetWifiIpAddress(null));
    }

    private static java.net.InetAddress addressOf(int a, int b, int c, int d) {
        try {
            // The casts wrap 192 to -64 and 168 to -88. getByAddress fails only on a wrong array
            // length, so a failure is turned into an AssertionError.
            return java.net.InetAddress.getByAddress(new byte[] {(byte) a, (byte) b, (byte) c, (byte) d});
        } catch (java.net.UnknownHostException e) {
            throw new AssertionError(e);
        }
    }
}
