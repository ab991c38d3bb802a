/*
 * Declares one operation that maps a given Device to a resulting Device.
 */
package net.lorronix.android.irplus.storage;

import net.lorronix.android.irplus.entities.Device;

public interface DeviceTransform {
    Device transform(Device original);
}
