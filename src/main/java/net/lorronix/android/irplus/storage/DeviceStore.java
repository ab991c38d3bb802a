/*
 * Loads IR remote Device definitions and keeps app data in private files. parseDevice walks an XML
 * device description with a pull parser and builds a Device and its DButton list. An include tag
 * hands off to loadAssetDevice, which reopens another asset and calls parseDevice again with label
 * replacements. loadDeviceFile, parseDeviceStream and loadBuiltInDevice all reach parseDevice with
 * an empty replacement map, while loadDevicesFromDirectory also passes LIRC files to DeviceParser.
 * The save and load pairs each store one Java-serialized object under a fixed or given internal
 * file name. They swallow errors and return null or false.
 */
package net.lorronix.android.irplus.storage;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import net.lorronix.android.irplus.config.AppConstants;
import net.lorronix.android.irplus.storage.tags.AttributeReader;
import net.lorronix.android.irplus.storage.tags.ButtonTag;
import net.lorronix.android.irplus.storage.tags.DeviceFieldKey;
import net.lorronix.android.irplus.storage.tags.IncludeTags;
import net.lorronix.android.irplus.storage.tags.MultipleTag;
import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irplus.infrared.InfraredCodec;
import net.lorronix.android.irplus.util.CipherUtil;
import net.lorronix.android.irplus.util.CompatObjectInputStream;
import net.lorronix.android.irplus.util.Serializer;
import net.lorronix.android.irplus.userinterface.ViewUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DeviceStore {

    private Context context;
    private AssetManager assets;
    /**
     * Cache of asset names under "ircodes", filled on demand by getIrcodeNames; the TreeSet keeps
     * the names sorted and without duplicates.
     */
    private Set<String> ircodeNames = new TreeSet<>();

    /**
     * The context must be non-null, because getAssets is called at once; the AssetManager is kept
     * for every later asset read.
     */
    public DeviceStore(Context context) {
        this.context = context;
        this.assets = context.getAssets();
    }

    /**
     * Handles events until END_DOCUMENT and returns as soon as the device end tag closes;
     * replacement must be non-null because isEmpty is called on it. A field or button tag seen
     * before any device tag dereferences a null dev, and the catch below turns that into a null
     * result.
     */
    private Device parseDevice(InputStream assetIS, Map<String, String> replacement) {
        Device dev = null;
        try {
            //init pull parser
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(assetIS, null);

            String name;
            int eventType;


            eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        // Each device start tag creates a fresh Device, so a second device element
                        // discards whatever the first one collected.
                        if (name.equalsIgnoreCase(AppConstants.DEVICE_TAG)) {
                            dev = new Device();
                        } else if (name.equalsIgnoreCase(IncludeTags.getTag())) {
                            String assetFileName = "ircodes/" + AttributeReader.read(parser, IncludeTags.ASSET);
                            Map<String, String> replaces = new HashMap<>();
                            String replaceString = parser.getAttributeValue(null, "replaces");
                            if (replaceString != null) {
                                for (String rep : replaceString.split(";")) {
                                    String[] tokens = rep.split("\\|");
                                    replaces.put(tokens[0], tokens[1]);
                                }
                            }
                            return loadAssetDevice(assetFileName, replaces);
                        } else {
                            if (name.equalsIgnoreCase(DeviceFieldKey.getTag())) {

                                String manufacturer = (String) AttributeReader.read(parser, DeviceFieldKey.MANUFACTURER);
                                dev.deviceName = (String) AttributeReader.read(parser, DeviceFieldKey.MODEL);
                                // With manufacturer "Sony" and model "RM-1" the name becomes "Sony
                                // - RM-1"; an empty manufacturer leaves just the model.
                                if (!manufacturer.isEmpty()) {
                                    dev.deviceName = manufacturer + " - " + dev.deviceName;
                                }
                                dev.format = (IRCodeFormat) AttributeReader.read(parser, DeviceFieldKey.FORMAT);
                                dev.columns = (Integer) AttributeReader.read(parser, DeviceFieldKey.COLUMNS);
                                dev.frequency = (Integer) AttributeReader.read(parser, DeviceFieldKey.FREQUENCY);

                                dev.PRE_BITS = (Integer) AttributeReader.read(parser, DeviceFieldKey.PRE_BITS);
                                dev.BITS = (Integer) AttributeReader.read(parser, DeviceFieldKey.BITS);
                                dev.ONE_PULSE = (Integer) AttributeReader.read(parser, DeviceFieldKey.ONE_PULSE);
                                dev.ONE_SPACE = (Integer) AttributeReader.read(parser, DeviceFieldKey.ONE_SPACE);
                                dev.ZERO_PULSE = (Integer) AttributeReader.read(parser, DeviceFieldKey.ZERO_PULSE);
                                dev.ZERO_SPACE = (Integer) AttributeReader.read(parser, DeviceFieldKey.ZERO_SPACE);
                                dev.HEADER_PULSE = (Integer) AttributeReader.read(parser, DeviceFieldKey.HEADER_PULSE);
                                dev.HEADER_SPACE = (Integer) AttributeReader.read(parser, DeviceFieldKey.HEADER_SPACE);
                                dev.GAP_PULSE = (Integer) AttributeReader.read(parser, DeviceFieldKey.GAP_PULSE);
                                dev.GAP_SPACE = (Integer) AttributeReader.read(parser, DeviceFieldKey.GAP_SPACE);
                                dev.repeat = (Integer) AttributeReader.read(parser, DeviceFieldKey.REPEAT);
                                dev.repeatgap = (Integer) AttributeReader.read(parser, DeviceFieldKey.REPEATGAP);
                                dev.repeatheader = (Boolean) AttributeReader.read(parser, DeviceFieldKey.REPEATHEADER);


                                dev.rowSplit = (Integer) AttributeReader.read(parser, DeviceFieldKey.ROW_SPLIT);
                                dev.scaleRatio = (Float) AttributeReader.read(parser, DeviceFieldKey.SCALE_RATIO);
                                // BITS is read above before this point because the mask conversion
                                // below depends on it.
                                String toggleBitMask = (String) AttributeReader.read(parser, DeviceFieldKey.TOGGLE_BIT_MASK);
                                dev.toggleBitPosition = (Integer) AttributeReader.read(parser, DeviceFieldKey.TOGGLE_BIT_POSITION);

                                // A toggle bit mask, when present, overrides the explicit position
                                // read just above: InfraredCodec.indexOfFirstOne derives the
                                // position from the mask and BITS.
                                if (toggleBitMask != null) {
                                    dev.toggleBitPosition = InfraredCodec.indexOfFirstOne(
                                            toggleBitMask, dev.BITS);
                                }

                                dev.toggleBitType = (String) AttributeReader.read(parser, DeviceFieldKey.TOGGLE_BIT_TYPE);
                            } else if (name.equalsIgnoreCase(MultipleTag.getTag())) {
                                // A multiple tag adds a blank spacer button with an empty label
                                // and code and colour 0. If reading the label size throws, the
                                // span read is skipped too, so both keep their defaults of 12 and
                                // 1.
                                int span = 1;
                                float labelSize = 12;
                                try {
                                    labelSize = (Float) AttributeReader.read(parser, ButtonTag.LABEL_SIZE);
                                    span = (Integer) AttributeReader.read(parser, MultipleTag.MULTIPLE);
                                } catch (Exception ignored) {
                                }

                                DButton button = new DButton();
                                button.buttonLabel = "";
                                button.infraredCode = "";
                                button.backgroundColor = 0;
                                button.labelColor = 0;
                                button.labelSize = labelSize;
                                button.span = span;
                                dev.buttons.add(button);
                            } else if (name.equalsIgnoreCase(ButtonTag.getTag())) {
                                String label = (String) AttributeReader.read(parser, ButtonTag.LABEL);
                                // A missing label gets a random UUID, so every button has a
                                // non-null label that does not collide with other labels.
                                if (label == null) {
                                    label = UUID.randomUUID().toString();
                                }
                                // Labels named in an include tag's replaces map are swapped here;
                                // with "POWER|ON", a button labelled POWER ends up labelled ON.
                                if (!replacement.isEmpty() && replacement.get(label) != null) {
                                    label = replacement.get(label);
                                }
                                DButton button = new DButton();
                                button.buttonLabel = label;
                                button.labelColor = (Integer) AttributeReader.read(parser, ButtonTag.LABEL_COLOR);
                                button.backgroundColor = (Integer) AttributeReader.read(parser, ButtonTag.BG_COLOR);
                                int fillColor = (Integer) AttributeReader.read(parser, ButtonTag.FILL_COLOR);
                                // A non-zero fill colour overrides both the label and the
                                // background colour, painting them the same colour.
                                if (fillColor != 0) {
                                    button.labelColor = fillColor;
                                    button.backgroundColor = fillColor;
                                }
                                float labelSize = (Float) AttributeReader.read(parser, ButtonTag.LABEL_SIZE);
                                // -1 marks an unset size, which is then derived from the label
                                // text by ViewUtils.labelSizeFor.
                                if (labelSize == -1f) {
                                    button.labelSize = ViewUtils.labelSizeFor(label);
                                } else {
                                    button.labelSize = labelSize;
                                }
                                button.span = (Integer) AttributeReader.read(parser, ButtonTag.SPAN);
                                button.isMacro = (Boolean) AttributeReader.read(parser, ButtonTag.MACRO);
                                button.padding = (int[]) AttributeReader.read(parser, ButtonTag.PADDING);
                                button.bitmap = (String) AttributeReader.read(parser, ButtonTag.BITMAP);
                                button.bitmapHeight = (Integer) AttributeReader.read(parser, ButtonTag.BITMAP_HEIGHT);

                                // Steps one event into the button element to read its text. If the
                                // element is empty, this lands on its end tag, and the loop's own
                                // next() skips it, which does no harm because only the device end
                                // tag is acted on.
                                parser.next();
                                if (parser.getEventType() == XmlPullParser.TEXT) {
                                    // Runs of whitespace collapse to single spaces and the ends
                                    // are trimmed, so "  0000 006D\n 0022 " becomes "0000 006D
                                    // 0022".
                                    button.infraredCode =
                                            parser.getText().replaceAll("\\s+", " ").trim().replaceAll("(\\r|\\n|\\t)", "");
                                }
                                dev.buttons.add(button);
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        // Returning on the device end tag means content after the first complete
                        // device element is ignored.
                        if (name.equalsIgnoreCase(AppConstants.DEVICE_TAG)) {
                            return dev;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            dev = null;
            if (context != null) {
                ViewUtils.showError(context, e.getLocalizedMessage());
            }
        }

        // Reached only when the document ends without a device end tag, so the result may be null
        // or a partly filled device.
        return dev;
    }

    /**
     * Includes can chain, because the parsed asset may itself contain an include tag; a missing
     * asset gives null, and try-with-resources closes the stream after parsing.
     */
    private Device loadAssetDevice(String defaultPathName, Map<String, String> replacement) {
        Device device = null;
        try (InputStream in = assets.open(defaultPathName)) {
            device = parseDevice(in, replacement);
        } catch (IOException ignored) {
        }


        return device;
    }

    /**
     * Fallback reader for irplus.db that goes through CompatObjectInputStream; its exceptions
     * propagate to loadDatabase, which catches them.
     */
    private Object readDeviceDatabase() throws IOException, ClassNotFoundException {
        FileInputStream fis = context.openFileInput("irplus.db");
        ObjectInputStream ois = new CompatObjectInputStream(fis);
        Object ret = ois.readObject();
        ois.close();
        return ret;
    }

    /**
     * Files are sorted by extension through FileTypes, and all XML devices come before all LIRC
     * devices in the result. Within each group, the order is whatever listFiles returns. A path
     * that is not a readable directory makes listFiles return null, giving an empty list. Files
     * that fail to parse are skipped.
     */
    public List<Device> loadDevicesFromDirectory(String path) {
        List<Device> ret = new ArrayList<>();
        List<File> xmlFiles = new ArrayList<>();
        List<File> lircFiles = new ArrayList<>();
        File folder = new File(path);
        if (folder != null) {
            File[] listOfFiles = folder.listFiles();
            if (listOfFiles != null && listOfFiles.length > 0) {

                for (File file : listOfFiles) {
                    if (FileTypes.isDeviceFile(file)) {
                        xmlFiles.add(file);
                    }
                    if (FileTypes.isLircFile(file)) {
                        lircFiles.add(file);
                    }
                }
            }
        }

        for (File f : xmlFiles) {
            if (f != null) {
                Device temp = loadDeviceFile(f);
                if (temp != null) {
                    ret.add(temp);
                }
            }
        }

        for (File f : lircFiles) {
            if (f != null) {
                Device temp = DeviceParser.parseFile(f);
                if (temp != null) {
                    ret.add(temp);
                }
            }
        }

        return ret;
    }

    /**
     * Returns the shared cached set itself, so changes by callers persist. A failed or empty
     * listing leaves the cache empty, and the next call lists the folder again.
     */
    public Set<String> getIrcodeNames() {

        if (ircodeNames.isEmpty()) {
            try {
                ircodeNames.addAll(Arrays.asList(assets.list("ircodes")));
            } catch (IOException ignored) {
            }
        }
        return ircodeNames;
    }


    /**
     * Returns null when the file cannot be opened; parse errors also give null, through
     * parseDevice.
     */
    public Device loadDeviceFile(File file) {
        Device ret;

        try {
            InputStream in = new BufferedInputStream(new FileInputStream(file));
            ret = parseDeviceStream(in);
            in.close();
        } catch (IOException ignored) {
            ret = null;
        }

        return ret;
    }

    public Device parseDeviceStream(InputStream in) {
        return parseDevice(in, new HashMap<>());
    }

    /**
     * Reads ircodes/<manufacturer>/<model>.xml and rebuilds the name from the arguments.
     * Parenthesised groups are removed together with one following space, so "LG" and "AKB (TV)
     * 123" give "LG - AKB 123".
     */
    public Device loadBuiltInDevice(String manufacturer, String model) {
        Device device;
        String ircodeFilename = "ircodes/" + manufacturer + "/" + model + ".xml";
        try (InputStream in = assets.open(ircodeFilename)) {
            device = parseDeviceStream(in);

            device.deviceName = (manufacturer + " - " + model).replaceAll("\\(.*?\\) ?", "");
        } catch (IOException ignored) {
            device = null;
        }
        return device;
    }


    /**
     * MODE_PRIVATE replaces the previous irplus.db contents; errors are swallowed, so callers
     * cannot tell whether the write happened.
     */
    public void saveDatabase(Object devices) {
        try {
            FileOutputStream fos = context.openFileOutput("irplus.db", Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(devices);
            oos.close();
        } catch (Exception ignored) {
        }
    }


    /**
     * General form of the save methods, read back by loadObject under the same file name.
     */
    public void saveObject(Object object, String fileName) {
        try {
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(object);
            oos.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Encodes the text with the platform default charset and overwrites the file; unlike the save
     * methods, it lets an IOException reach the caller.
     */
    public void writeText(String text, File file) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(text.getBytes());
        fos.close();
    }


    /**
     * Stored as a boxed Boolean, the form that loadDisclaimerAccepted casts back.
     */
    public void saveDisclaimerAccepted(boolean disclaimerAccepted) {
        try {
            FileOutputStream fos = context.openFileOutput("disclaimer.db", Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(disclaimerAccepted);
            oos.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * The array is written as one object, so loadNoAds can read it back with a single readObject
     * when the name is "noads.db".
     */
    public void saveObjectArray(Object[] objects, String fileName) {
        try {
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(objects);
            oos.close();
        } catch (Exception ignored) {
        }
    }


    /**
     * Tries plain deserialization first and, on any failure, retries through readDeviceDatabase.
     * It returns null when both fail, including when the file does not exist. The cast is
     * unchecked, so element types are only checked when the elements are used.
     */
    @SuppressWarnings("unchecked")
    public List<Device> loadDatabase() {
        List<Device> devices;

        try (FileInputStream fis = context.openFileInput("irplus.db")) {
            ObjectInputStream ois = new ObjectInputStream(fis);
            devices = (List<Device>) ois.readObject();
            ois.close();
        } catch (Exception e) {
            try {
                devices = (List<Device>) readDeviceDatabase();
            } catch (Exception ignored) {
                devices = null;
            }
        }

        return devices;
    }

    /**
     * Lists the manufacturer's asset folder and drops ".xml" from each name, so "RM-1.xml" becomes
     * "RM-1"; an IOException leaves the set empty.
     */
    public Set<String> listBuiltInNames(String manufacturer) {
        Set<String> ret = new TreeSet<>();

        try {
            String[] filenames = assets.list("ircodes/" + manufacturer);
            for (String filename : filenames) {
                ret.add(filename.replace(".xml", ""));
            }

        } catch (IOException ignored) {
        }

        return ret;
    }


    /**
     * Overwrites timers.db with one serialized object, which loadTimers reads back.
     */
    public void saveTimers(Object timers) {
        try {
            FileOutputStream fos = context.openFileOutput("timers.db", Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(timers);
            oos.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns null if timers.db is missing or cannot be deserialized.
     */
    public Object loadTimers() {
        Object obj;

        try {
            FileInputStream fis = context.openFileInput("timers.db");
            ObjectInputStream ois = new ObjectInputStream(fis);
            obj = ois.readObject();
            ois.close();
        } catch (Exception e) {
            obj = null;
        }

        return obj;
    }

    /**
     * Counterpart of saveObject; a missing file or any read failure gives null.
     */
    public Object loadObject(String fileName) {
        Object obj;

        try {
            FileInputStream fis = context.openFileInput(fileName);
            ObjectInputStream ois = new ObjectInputStream(fis);
            obj = ois.readObject();
            ois.close();
        } catch (Exception e) {
            obj = null;
        }

        return obj;
    }


    /**
     * Overwrites settings.db with one serialized object, which loadSettings reads back.
     */
    public void saveSettings(Object settings) {
        try {
            FileOutputStream fos = context.openFileOutput("settings.db", Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(settings);
            oos.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns null if settings.db is missing or cannot be deserialized.
     */
    public Object loadSettings() {
        Object obj;

        try {
            FileInputStream fis = context.openFileInput("settings.db");
            ObjectInputStream ois = new ObjectInputStream(fis);
            obj = ois.readObject();
            ois.close();
        } catch (Exception e) {
            obj = null;
        }

        return obj;
    }


    /**
     * The boolean returned by Context.deleteFile is dropped, so a missing file goes unnoticed.
     */
    public void deleteInternalFile(String filename) {
        context.deleteFile(filename);
    }


    /**
     * Stays false when the file is missing, holds another type or fails to read.
     */
    public boolean loadDisclaimerAccepted() {
        boolean disclaimerAccepted = false;

        try {
            FileInputStream fis = context.openFileInput("disclaimer.db");
            ObjectInputStream ois = new ObjectInputStream(fis);
            Boolean accepted = (Boolean) ois.readObject();
            ois.close();
            disclaimerAccepted = accepted;
        } catch (Exception ignored) {
        }

        return disclaimerAccepted;
    }

    /**
     * Sizes the buffer from available() and fills it with a single read call; any exception yields
     * null.
     */
    public byte[] readAssetBytes(String fileName) {
        byte[] bytes;
        try {
            InputStream ims = assets.open(fileName);
            bytes = new byte[ims.available()];
            ims.read(bytes);
            ims.close();
        } catch (Exception e) {
            bytes = null;
        }
        return bytes;
    }


    /**
     * Reads the array stored under "noads.db"; a missing file or a failed read leaves it null.
     */
    public Object[] loadNoAds() {
        Object[] objects = null;

        try {
            FileInputStream fis = context.openFileInput("noads.db");
            ObjectInputStream ois = new ObjectInputStream(fis);
            objects = (Object[]) ois.readObject();
        } catch (Exception ignored) {
        }

        return objects;
    }

    /**
     * Reads a byte array from the bundled asset and decrypts it with CipherUtil, passing the
     * literal transformation text in reversed character order. It then deserializes the decrypted
     * bytes; any failure along the way returns null.
     */
    public Object loadEncryptedCache() {
        Object object = null;
        try {
            InputStream in = assets.open("internal/cache.db");
            ObjectInputStream ois = new ObjectInputStream(in);
            byte[] temp = (byte[]) ois.readObject();
            StringBuffer transformation = new StringBuffer("AES/ECB/PKCS5Padding").reverse();
            object = Serializer.deserialize(CipherUtil.decrypt(transformation.toString(), temp));
        } catch (Exception ignored) {
        }

        return object;
    }


}
