/*
 * Holds the single ordered list of devices, which the timer scheduler and other code look up by
 * name. A room is only a string field on each device: room queries filter the list, and room edits
 * rewrite that field in place. addDevice keeps names unique by adding a suffix, so a lookup by
 * name finds one device.
 */
package net.lorronix.android.irplus.userinterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.lorronix.android.irplus.entities.Device;

/**
 * Singleton that holds the list of Device entities
 */
public class DeviceList {
	public static DeviceList instance = null;
	private List<Device> devices = new ArrayList<Device>();
	
	private DeviceList() {}
	
	public static DeviceList getInstance() {
		if(instance==null) {
			instance = new DeviceList();
		}
		return instance;
	}

	public void setDeviceAt(int location,Device device) {
		devices.set(location, device);
	}

	public void clearRoom(String roomName) {
		for(Device d : devices) {
			if(roomName.equals(d.roomName)) {
				// Devices of a cleared room fall back to the empty room, which getDevicesInRoom
				// treats as all devices.
				d.roomName = "";
			}
		}
	}

	public void renameRoom(String oldName, String newName) {
		for(Device d : devices) {
			if(oldName.equals(d.roomName)) {
				d.roomName = newName;
			}
		}
	}

	public void addDevices(List<Device> devices) {
		for (Device d : devices) {
			this.addDevice(d);
		}
	}

	public void addFirst(Device device) {
		Device tmp = findDeviceByName("");
		// A device with an empty name is removed before the new one goes in at index 0.
		if(tmp!=null) { this.devices.remove(tmp); }
		
		this.devices.add(0, device);
	}

	public void swapDevices(Device a, Device b) {
		// indexOf gives -1 for a device that is not in the list, which makes Collections.swap
		// throw IndexOutOfBoundsException.
		Collections.swap(this.devices, this.devices.indexOf(a), this.devices.indexOf(b));
	}

	public List<String> getRoomNames() {
		List<String> rooms = new ArrayList<String>();
		rooms.add(""); // the empty room name stands for all devices
		for(Device d : this.devices) {
			if(!d.roomName.isEmpty() && !rooms.contains(d.roomName)) {
				rooms.add(d.roomName);
			}
		}
		// The leading empty entry stays first, because an empty string sorts before any other in
		// case-insensitive order; rooms Kitchen and bedroom give "", bedroom, Kitchen.
		Collections.sort(rooms,String.CASE_INSENSITIVE_ORDER);
		return rooms;
	}

	public List<Device> getDevicesInRoom(String roomName) {
		List<Device> devicesInRoom;
		
		if(roomName.isEmpty()) {
			// This returns the live backing list, not a copy, so a caller that changes it changes
			// the stored devices.
			devicesInRoom = devices;
		} else {
			devicesInRoom = new ArrayList<Device>();
			for(Device d : this.devices) {
				if(d.roomName.equals(roomName)) {
					devicesInRoom.add(d);
				}
			}
		}
		
		return devicesInRoom;
	}

	public void setDevices(List<Device> devices) {
		if (devices != null) {
			// A null list is ignored; any other list is adopted by reference.
			this.devices = devices;
		}
	}

	public void addDevice(Device device) {
		if (this.hasDeviceNamed(device.deviceName)) {
			device.deviceName += "_" + device.hashCode(); // suffix keeps device names unique
		}
		devices.add(device);
	}

	public List<String> getDeviceNames() {
		List<String> names = new ArrayList<String>();
		for (Device d : devices) {
			names.add(d.deviceName);
		}
		return names;
	}

	public Device findDeviceByNameIgnoreCase(String name) {
		for (Device d : devices) {
			if (d.deviceName.toLowerCase().equals(name.toLowerCase())) {
				return d;
			}
		}

		return null;
	}

	public void removeDevice(Device d) {
		devices.remove(d);
	}

	public List<Device> getDevices() {
		return devices;
	}

	public Device findDeviceByName(String name) {
		for (Device d : devices) {
			if (d.deviceName.equals(name)) {
				return d;
			}
		}

		return null;
	}

	public void clearDevices() {
		this.devices.clear();
	}

	public boolean hasDeviceNamed(String name) {
		return getDeviceNames().contains(name);
	}

}
