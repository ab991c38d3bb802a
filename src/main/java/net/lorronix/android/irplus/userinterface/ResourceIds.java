/*
 * A fixed table of 51 integer ids, each in a public static field. All values are distinct and lie
 * between 1044584 and 1046491, but the field numbers do not follow the value order. The fields are
 * not final, so any code can reassign them at runtime, and because they are not compile-time
 * constants they cannot be used as case labels in a switch.
 */
package net.lorronix.android.irplus.userinterface;

/**
 * Simple class with fixed integer ids
 */
public class ResourceIds {
	public static int resourceId1 = 1046421;
	public static int resourceId2 = 1046424;
	public static int resourceId3 = 1044661;
	public static int resourceId4 = 1044708;
	public static int resourceId5 = 1046073;
	public static int resourceId6 = 1044765;
	public static int resourceId7 = 1044771;
	public static int resourceId8 = 1044780;
	public static int resourceId9 = 1044813;
	public static int resourceId10 = 1046079;
	public static int resourceId11 = 1044928;
	public static int resourceId12 = 1046224;
	public static int resourceId13 = 1046223;
	public static int resourceId14 = 1045119;
	public static int resourceId15 = 1045207;
	public static int resourceId16 = 1045245;
	public static int resourceId17 = 1046094;
	public static int resourceId18 = 1045288;
	public static int resourceId19 = 1045340;
	public static int resourceId20 = 1046491;
	public static int resourceId21 = 1045396;
	public static int resourceId22 = 1045483;
	public static int resourceId23 = 1045525;
	public static int resourceId24 = 1045580;
	public static int resourceId25 = 1045588;
	public static int resourceId26 = 1045609;
	public static int resourceId27 = 1045621;
	public static int resourceId28 = 1045734;
	public static int resourceId29 = 1045774;
	public static int resourceId30 = 1045787;
	public static int resourceId31 = 1045962;
	public static int resourceId32 = 1045862;
	public static int resourceId33 = 1045869;
	public static int resourceId34 = 1046365;
	public static int resourceId35 = 1046364;
	public static int resourceId36 = 1045757;
	public static int resourceId37 = 1044967;
	public static int resourceId38 = 1045017;
	public static int resourceId39 = 1046120;
	public static int resourceId40 = 1045969;
	public static int resourceId41 = 1045259;
	public static int resourceId42 = 1044878;
	public static int resourceId43 = 1045648;
	public static int resourceId44 = 1045649;
	public static int resourceId45 = 1045651;
	public static int resourceId46 = 1045214;
	public static int resourceId47 = 1045213;
	public static int resourceId48 = 1044584;
	public static int resourceId49 = 1045242;
	public static int resourceId50 = 1044999;
	public static int resourceId51 = 1045744;
}
