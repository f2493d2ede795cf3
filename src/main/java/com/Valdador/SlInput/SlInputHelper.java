/*
 * Detects an attached joystick-class input device, records its motion axes and which gamepad key
 * codes from a fixed table are present, and exposes the results in public arrays. The constructor
 * runs the whole discovery. It first uses reflection to check that KeyEvent.keyCodeToString
 * exists, then finds the first joystick, fills the axis arrays from its motion ranges, scans for
 * buttons and logs a summary. If that method is missing, every array stays null. If no joystick is
 * found, the axis arrays stay null but buttons are still scanned.
 */
package com.Valdador.SlInput;

import android.util.Log;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;

public class SlInputHelper
{
	/* gamepad button remapping */
	static int[] m_gamepadButtonMapping = new int[] {
		/*  0 */ KeyEvent.KEYCODE_BUTTON_1,
		/*  1 */ KeyEvent.KEYCODE_BUTTON_2,
		/*  2 */ KeyEvent.KEYCODE_BUTTON_3,
		/*  3 */ KeyEvent.KEYCODE_BUTTON_4,
		/*  4 */ KeyEvent.KEYCODE_BUTTON_5,
		/*  5 */ KeyEvent.KEYCODE_BUTTON_6,
		/*  6 */ KeyEvent.KEYCODE_BUTTON_7,
		/*  7 */ KeyEvent.KEYCODE_BUTTON_8,
		/*  8 */ KeyEvent.KEYCODE_BUTTON_9,
		/*  9 */ KeyEvent.KEYCODE_BUTTON_10,
		/* 10 */ KeyEvent.KEYCODE_BUTTON_11,
		/* 11 */ KeyEvent.KEYCODE_BUTTON_12,
		/* 12 */ KeyEvent.KEYCODE_BUTTON_13,
		/* 13 */ KeyEvent.KEYCODE_BUTTON_14,
		/* 14 */ KeyEvent.KEYCODE_BUTTON_15,
		/* 15 */ KeyEvent.KEYCODE_BUTTON_16,
		/* 16 */ KeyEvent.KEYCODE_BUTTON_A,
		/* 17 */ KeyEvent.KEYCODE_BUTTON_B,
		/* 18 */ KeyEvent.KEYCODE_BUTTON_C,
		/* 19 */ KeyEvent.KEYCODE_BUTTON_X,
		/* 20 */ KeyEvent.KEYCODE_BUTTON_Y,
		/* 21 */ KeyEvent.KEYCODE_BUTTON_Z,
		/* 22 */ KeyEvent.KEYCODE_BUTTON_L1,
		/* 23 */ KeyEvent.KEYCODE_BUTTON_L2,
		/* 24 */ KeyEvent.KEYCODE_BUTTON_R1,
		/* 25 */ KeyEvent.KEYCODE_BUTTON_R2,
		/* 26 */ KeyEvent.KEYCODE_BUTTON_START,
		/* 27 */ KeyEvent.KEYCODE_BUTTON_SELECT,
		/* 28 */ KeyEvent.KEYCODE_BUTTON_MODE,
		/* 29 */ KeyEvent.KEYCODE_HOME,
		/* 30 */ KeyEvent.KEYCODE_DPAD_UP,
		/* 31 */ KeyEvent.KEYCODE_DPAD_DOWN,
		/* 32 */ KeyEvent.KEYCODE_DPAD_LEFT,
		/* 33 */ KeyEvent.KEYCODE_DPAD_RIGHT,
		/* 34 */ KeyEvent.KEYCODE_DPAD_CENTER,
	};
	/**
	 * Parallel arrays: entry i of the indices, minimums and maximums describes the same axis.
	 */
	public int[] m_gamepadAxisIndices = null;
	public float[] m_gamepadAxisMinVals = null;
	public float[] m_gamepadAxisMaxVals = null;
	/**
	 * Holds key codes themselves, not positions in m_gamepadButtonMapping.
	 */
	public int[] m_gamepadButtonIndices = null;
	/**
	 * Ends true only when keyCodeToString exists and a joystick was found.
	 */
	public boolean m_bGamepadAvailable = false;

	public SlInputHelper()
	{
		// gamepad support needs KeyEvent.keyCodeToString, missing on older API levels
		try
		{
			// getMethod throws NoSuchMethodException when the method is absent, rather than
			// returning null, so the catch below handles that case.
			if (KeyEvent.class.getMethod("keyCodeToString", int.class) != null)
				m_bGamepadAvailable = true;
		}
		catch (NoSuchMethodException e)
		{
			m_bGamepadAvailable = false;
		}
		if (m_bGamepadAvailable)
		{
			String sInfo = "DEVICE:\n";
			InputDevice joystick = findBySource(InputDevice.SOURCE_JOYSTICK);
			if (joystick == null)
			{
				// Button discovery below still runs, because it does not depend on a joystick.
				m_bGamepadAvailable = false;
			}
			else
			{
				sInfo += "Joystick attached: "+joystick.getName()+"\n";
				sInfo += discoverJoystickInfo(joystick);
			}
			sInfo += "\n";
			sInfo += discoverGamepadButtons();
			Log.d("SlInput", sInfo);
		}
	}
	
	/**
	 * Returns the first device, in id order, whose source bits match; returns null if none match.
	 * Masking with ~SOURCE_CLASS_MASK drops the class bits, so a device that shares only the class
	 * with the requested source does not match.
	 */
	public InputDevice findBySource(int source)
	{
		// grab all of the attached device ids
		int[] devices = InputDevice.getDeviceIds();
		for (int i=0,n=devices.length; i<n; ++i) {
		    // get the device
		    final InputDevice device = InputDevice.getDevice(devices[i]);
		    // return the first device whose sources contain the requested source
		    if ((device.getSources() & ~InputDevice.SOURCE_CLASS_MASK
		            & source) != 0) {
		        return device;
		    }
		}
		return null;
	}
	
	/**
	 * Replaces all three axis arrays, sized to the range count, and stores each range's axis id,
	 * minimum and maximum at the same index. It returns a text listing for the log.
	 */
	public String discoverJoystickInfo(InputDevice dev)
	{
		String s = "";
		List<InputDevice.MotionRange> ranges = dev.getMotionRanges();
		int count = ranges.size();
		m_gamepadAxisIndices = new int[count];
		m_gamepadAxisMinVals = new float[count];
		m_gamepadAxisMaxVals = new float[count];
		int i = 0;
		for (InputDevice.MotionRange range: ranges)
		{
			s += "\tAxes:\n\t" + MotionEvent.axisToString(range.getAxis())+" ("+range.getMin()+", "+range.getMax()+")\n";
			m_gamepadAxisIndices[i] = range.getAxis();
			m_gamepadAxisMinVals[i] = range.getMin();
			m_gamepadAxisMaxVals[i] = range.getMax();
			i++;
		}
		s += "\n";
		return s;
	}
	
	/**
	 * Two passes over the table: the first counts matches so the array can be sized exactly, and
	 * the second fills it in table order. KeyCharacterMap.deviceHasKey asks about keys on any
	 * attached device, not only the joystick found earlier.
	 */
	public String discoverGamepadButtons()
	{
		String s = "";
		int num = 0;
		for (int i = 0; i < m_gamepadButtonMapping.length; i++)
		{
			int code = m_gamepadButtonMapping[i];
			if (KeyCharacterMap.deviceHasKey(code))
				++num;
		}
		m_gamepadButtonIndices = new int[num];
		int i = 0;
		int numb = 0;
		for (; i < m_gamepadButtonMapping.length; i++)
		{
			int code = m_gamepadButtonMapping[i];
			if (KeyCharacterMap.deviceHasKey(code))
			{
				String name = KeyEvent.keyCodeToString(code);
				s += name + "\n";
				m_gamepadButtonIndices[numb++] = code;
			}
		}
		return s;
	}
	
}
