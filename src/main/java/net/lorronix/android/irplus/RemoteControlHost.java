package net.lorronix.android.irplus;

/**
 * The screen that hosts the control panels LayoutBuilder builds.
 */
public interface RemoteControlHost {
}
