package net.lorronix.android.irplus;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Robolectric lists the files of an asset folder's subfolders as "sub/file"; Android lists the
 * subfolder "sub" once. This gives Android's listing, so a folder of folders reads as on a device.
 */
@Implements(AssetManager.class)
public class AssetListShadow extends ShadowArscAssetManager14 {

	@Implementation
	protected static String[] nativeList(long ptr, String path) throws IOException {
		Set<String> names = new LinkedHashSet<>();
		for (String name : ShadowArscAssetManager14.nativeList(ptr, path)) {
			names.add(name.split("/")[0]);
		}
		return names.toArray(new String[0]);
	}
}
