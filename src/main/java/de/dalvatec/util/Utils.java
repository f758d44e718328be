/*
 * Static helpers for a tour-log desktop program: serial port discovery through the gnu.io API,
 * Swing form rows, time/date/number formatting, a table of marker bit flags, copying, deleting and
 * zipping the data directory, proxy and look-and-feel setup, a version lookup over HTTPS and a
 * seeded XOR text encoding. serialPorts only probes ports after commApiInstalled reports the
 * native layer usable. Backups flow from backupBxpFiles through BackupThread into
 * createTourZipFile, which uses extractLocalAddress to normalise attachment paths. copyBxpTourData
 * and deleteBxpTourData pick entries by the same rule, and getMarkType and getMarkTypeDesc rebuild
 * the getListTypes table on every call. The class keeps no mutable state of its own, but several
 * methods change process-wide settings: UIManager, system properties and the default
 * Authenticator.
 */
package de.dalvatec.util;

import de.dalvatec.datamodel.TourLogsData;
import de.dalvatec.resource.Localizer;
import de.dalvatec.setting.Settings;

import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.UIManager;



/**
 * Holds only static members plus the nested BackupThread worker; nothing here keeps per-instance
 * state.
 */
public class Utils {

    /**
     * Marker kinds, each a distinct power of two from bit 0 (INTERVAL = 1) to bit 21 (TOURLINK =
     * 2097152), with NORMAL as 0; getListTypes maps each of these 23 values to its display text.
     */
    public static final int MARK_NORMAL = 0;
    public static final int MARK_INTERVAL = 1;
    public static final int MARK_START_OF_EXERCISE = 2;
    public static final int MARK_FINISHING_LINE = 4;
    public static final int MARK_UPHILL = 8;
    public static final int MARK_DOWNHILL = 16;
    public static final int MARK_SERVICE = 32;
    public static final int MARK_STOPPED = 64;
    public static final int MARK_ORIENTEERING = 128;
    public static final int MARK_U_TURN = 256;
    public static final int MARK_SUMMIT = 512;
    public static final int MARK_SPRINT = 1024;
    public static final int MARK_CRASH = 2048;
    public static final int MARK_TIMEOUT = 4096;
    public static final int MARK_END_OF_EXERCISE = 8192;
    public static final int MARK_OFF_ROAD = 16384;
    public static final int MARK_ROAD = 32768;
    public static final int MARK_HEAD_WIND = 65536;
    public static final int MARK_TAIL_WIND = 131072;
    public static final int MARK_SCORE = 262144;
    public static final int MARK_PENALTY = 524288;
    public static final int MARK_CICLO = 1048576;
    public static final int MARK_TOURLINK = 2097152;


    /**
     * Separator used both by getColorStr to write "r,g,b" and by getColor to split it again, so
     * the two stay inverse of each other only while they share this value.
     */
    public static final String COLOR_SEP = ",";

    /**
     * Shared by serialPorts, commApiInstalled and createTourZipFile.
     */
    private static Logger logger = Logger.getLogger(Utils.class.getName());

    /**
     * Returns display strings of the form "<port>  - <free or in-use text>"; the result is never
     * empty, because a localized "not found" or "no comm API" message is added as the sole entry
     * when nothing can be listed.
     */
    public static Vector<String> serialPorts() throws Exception {
        Localizer local = Settings.getLocal();
        String spInUse = local.getBundleStr("serialPortInUse");
        String spFree = local.getBundleStr("serialPortFree");

        CommPortIdentifier portId = null;
        Enumeration<CommPortIdentifier> portList;
        Vector<String> serialPortNames = new Vector<String>();

        // Without the native serial layer CommPortIdentifier cannot enumerate ports, so the API
        // check gates the whole scan.
        if (Utils.commApiInstalled()) {

            portList = CommPortIdentifier.getPortIdentifiers();
            while (portList.hasMoreElements()) {
                portId = portList.nextElement();
                String portName = portId.getName();

                // Keeps only serial ports whose lower-cased name contains "tty" or "com" and
                // contains neither "bluetooth" nor "nokia"; for example "/dev/ttyUSB0" and "COM3"
                // pass, "/dev/tty.Bluetooth-Modem" does not.
                if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL &&
                        portName.toLowerCase().indexOf("bluetooth") == -1 && portName.toLowerCase().indexOf("nokia") == -1
                        && (portName.toLowerCase().indexOf("tty") >= 0 || portName.toLowerCase().indexOf("com") >= 0)) {

                    // probe the port to find out whether it is free
                    try {
                        // Opening with a 100 ms timeout is the probe: success means free, and the
                        // port is closed at once so the real user can open it later.
                        SerialPort serialPort = (SerialPort) portId.open("de.dalvatec.device.ComControl", 100);

                        serialPort.close();

                        serialPortNames.add(portId.getName() + "  - " + spFree);
                    } catch (PortInUseException e) {
                        // A port held by another owner is still listed, only labelled as in use.
                        serialPortNames.add(portId.getName() + "  - " + spInUse);
                    } catch (Exception e) {
                        // Any other failure leaves the port out of the list entirely, after
                        // reporting it on stderr and in the log.
                        e.printStackTrace();
                        String msg = e.getClass().getName()+ ": " + e.getMessage() + "\nFailed to open port " + portId.getName();
                        System.err.println(msg);
                        logger.severe(msg);
                    }

                }
            }
            // Empty only when every port was filtered out or failed the probe.
            if (serialPortNames.size() == 0) {
                serialPortNames.add(local.getBundleStr("serialPortNotFound"));
            }
        } else {
            serialPortNames.add(local.getBundleStr("serialPortNoCommAPI"));
        }
        return serialPortNames;
    }

    /**
     * Builds an 11-character key: three letters from the names, a dash, then six characters taken
     * from day, month, year, and the three parts of the trip length, each mapped through the
     * 36-symbol table; with "Anna", "Meier", "05.03.2021", "01:23:45" the result is "AMER-FDVBXJ".
     */
    public static String createTourKey(String firstName, String lastName, String tourStartDate, String tourLengthOfTrip) {
        char[] keyChar = new char[11];
        char[] trans = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
        // Empty names fall back to fixed letters ('A', 'A', 'B', 'Z'), so the key keeps its
        // length.
        keyChar[0] = (firstName.length() != 0) ? firstName.toUpperCase().charAt(0) : 'A';
        keyChar[1] = (lastName.length() != 0) ? lastName.toUpperCase().charAt(0) : 'A';
        keyChar[2] = (lastName.length() > 1) ? lastName.toUpperCase().charAt(1) : 'B';
        keyChar[3] = (lastName.length() != 0) ? lastName.toUpperCase().charAt(lastName.length() - 1) : 'Z';
        keyChar[4] = '-';
        try {
            // Expects "dd.mm.yyyy": day and month index the table directly, so a number of 36 or
            // more, or a non-numeric field, throws and switches to the fallback key.
            keyChar[5] = trans[Integer.parseInt(tourStartDate.substring(0, 2))];
            keyChar[6] = trans[Integer.parseInt(tourStartDate.substring(3, 5))];
            // substring(8) yields the last two digits of a four-digit year, e.g. "21" selects 'V';
            // a short date such as "05.03.21" gives an empty string and lands in the catch.
            keyChar[7] = trans[Integer.parseInt(tourStartDate.substring(8)) % 36];

            // Expects "hh:mm:ss"; hours index the table without a modulo, so 36 or more hours
            // produce the fallback key, while minutes and seconds wrap with % 36 (45 seconds
            // selects 'J').
            keyChar[8] = trans[Integer.parseInt(tourLengthOfTrip.substring(0, 2))];
            keyChar[9] = trans[Integer.parseInt(tourLengthOfTrip.substring(3, 5)) % 36];
            keyChar[10] = trans[Integer.parseInt(tourLengthOfTrip.substring(6)) % 36];

        } catch (Exception ex) {
            // Every parse or index failure yields the fixed suffix "ERROR!" instead of a partial
            // key.
            keyChar[5] = 'E';
            keyChar[6] = 'R';
            keyChar[7] = 'R';
            keyChar[8] = 'O';
            keyChar[9] = 'R';
            keyChar[10] = '!';

        }
        return new String(keyChar);

    }

    /**
     * Copies line by line with the platform default charset; each line ends with the platform line
     * separator, so original line endings are replaced and a final separator is always written.
     */
    public static void copyFile(String nameFrom, String nameTo) throws Exception {
        BufferedReader in = null;
        BufferedWriter out = null;
        String str;

        FileOutputStream dest = new FileOutputStream(nameTo);
        out = new BufferedWriter(new OutputStreamWriter(dest));
        FileInputStream source = new FileInputStream(nameFrom);
        in = new BufferedReader(new InputStreamReader(source));

        // readLine strips the terminator, which newLine restores.
        while ((str = in.readLine()) != null) {
            out.write(str);
            out.newLine();
        }
        in.close();
        out.close();
    }

    /**
     * Reads the entire file into one array and writes it out unchanged, so memory use equals the
     * file size; the size is cast to int, which limits this to files below 2 GB.
     */
    public static void copyFileBinary(String inFileString, String outFileString) throws IOException {
        DataInputStream in = null;
        DataOutputStream out = null;
        File inFile = null;
        File outFile = null;
        byte[] data;

        inFile = new File(inFileString);
        // length() is taken before reading; readFully then needs exactly that many bytes and
        // throws EOFException if the file has shrunk in between.
        int filesize = (int) inFile.length();
        data = new byte[filesize];

        in = new DataInputStream(new FileInputStream(inFile));
        in.readFully(data);

        outFile = new File(outFileString);
        out = new DataOutputStream(new FileOutputStream(outFile));
        out.write(data, 0, filesize);

        in.close();
        out.close();
    }

    /**
     * Lays out a right-aligned bold label and the field side by side in a one-row grid, then wraps
     * it in a horizontal box with a trailing space label for a small gap; the caller keeps the
     * field reference to read values.
     */
    public static JPanel createEntryFormattedTextField(String label, JFormattedTextField jtf, boolean editable) {
        jtf.setColumns(15);
        if (editable == true) {
            jtf.setEditable(true);

            // On focus loss a valid edit is committed and an invalid one reverts to the last
            // committed value.
            jtf.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
        } else {
            jtf.setEditable(false);
        }
        jtf.setText("");
        jtf.setBorder(BorderFactory.createLoweredBevelBorder());
        jtf.setMargin(new Insets(1, 10, 2, 4));
        jtf.setPreferredSize(new Dimension(80, 20));

        // Grid with two equal cells keeps label and field the same width across rows built this
        // way.
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1, 2, 1, 0));
        panel.add(Utils.createLabel(label + " ", Color.darkGray, Font.BOLD, 11));
        panel.add(jtf);

        JPanel superpanel = new JPanel();
        superpanel.setLayout(new BoxLayout(superpanel, BoxLayout.X_AXIS));
        superpanel.add(panel);
        superpanel.add(new JLabel(" "));
        return superpanel;
    }

    /**
     * Same row layout as the formatted variant, but the caller's field is always made read-only
     * and cleared.
     */
    public static JPanel createEntryTextField(String label, JTextField jtf) {
        jtf.setColumns(15);
        jtf.setEditable(false);
        jtf.setText("");
        jtf.setBorder(BorderFactory.createLoweredBevelBorder());

        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1, 2, 1, 0));
        panel.add(Utils.createLabel(label + " ", Color.darkGray, Font.BOLD, 11));
        panel.add(jtf);

        JPanel superpanel = new JPanel();
        superpanel.setLayout(new BoxLayout(superpanel, BoxLayout.X_AXIS));
        superpanel.add(panel);
        superpanel.add(new JLabel(" "));
        return superpanel;
    }

    /**
     * Creates its own read-only field pre-filled with fText, using a smaller plain font and a
     * plain black label instead of the bold grey one.
     */
    public static JPanel createEntryTextField(String label, String fText) {
        JTextField jtf = new JTextField(fText);
        jtf.setColumns(15);
        jtf.setEditable(false);
        jtf.setFont(new Font(jtf.getFont().getName(), Font.PLAIN, 10));
        jtf.setPreferredSize(new Dimension(60, 20));

        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1, 2, 1, 0));
        panel.add(Utils.createLabel(label + " ", Color.black, Font.PLAIN, 12));
        panel.add(jtf);

        JPanel superpanel = new JPanel();
        superpanel.setLayout(new BoxLayout(superpanel, BoxLayout.X_AXIS));
        superpanel.add(panel);
        superpanel.add(new JLabel(" "));
        return superpanel;
    }

    /**
     * Field first, then the label to its right, which suits a value followed by its unit; unlike
     * the other builders there is no outer box or spacer.
     */
    public static JPanel createValueField(String fText, String label) {
        JTextField jtf = new JTextField(fText);
        jtf.setColumns(8);
        jtf.setEditable(false);
        jtf.setFont(new Font(jtf.getFont().getName(), Font.PLAIN, 10));
        jtf.setBorder(BorderFactory.createLoweredBevelBorder());

        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1, 2));
        panel.add(jtf);
        panel.add(new JLabel(label));
        return panel;
    }

    /**
     * Appends every initial value to the combo box, makes it editable and selects the first item.
     */
    public static JPanel createEntryComboBox(String label, JComboBox jcb, String[] initValues) {
        for (int e = 0; e < initValues.length; e++) {
            jcb.addItem(initValues[e]);
        }

        jcb.setEditable(true);
        // Throws IllegalArgumentException if the combo box is still empty here, so initValues must
        // supply at least one entry unless the box already has items.
        jcb.setSelectedIndex(0);
        jcb.setBorder(BorderFactory.createLoweredBevelBorder());
        jcb.setPreferredSize(new Dimension(80, 20));

        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1, 2, 1, 0));
        panel.add(Utils.createLabel(label + " ", Color.darkGray, Font.BOLD, 11));
        panel.add(jcb);

        JPanel superpanel = new JPanel();
        superpanel.setLayout(new BoxLayout(superpanel, BoxLayout.X_AXIS));
        superpanel.add(panel);
        superpanel.add(new JLabel(" "));
        return superpanel;
    }

    /**
     * Plain label with only the foreground colour changed; font and alignment keep their defaults.
     */
    public static JLabel createLabel(String text, Color col) {
        JLabel label = new JLabel(text);
        label.setForeground(col);
        return label;
    }

    /**
     * The font keeps the look-and-feel family and only changes style and size; text is aligned
     * top-right so it sits next to the field in the form rows.
     */
    public static JLabel createLabel(String text, Color col, int style, int size) {
        JLabel label = new JLabel(text);
        label.setForeground(col);
        label.setFont(new Font(label.getFont().getName(), style, size));
        label.setVerticalAlignment(JLabel.TOP);
        label.setHorizontalAlignment(JLabel.RIGHT);
        return label;
    }

    /**
     * Delegates with a null tooltip, which the final overload skips.
     */
    public static JRadioButton createRadioButton(String img, AbstractAction action) {
        String tooltip = null;
        return createRadioButton(img, tooltip, action);
    }

    /**
     * img is a resource name resolved through Localizer.getURL, not a file path.
     */
    public static JRadioButton createRadioButton(String img, String tooltip, AbstractAction action) {
        Localizer local = Settings.getLocal();
        // The URL is handed straight to ImageIcon, so an unknown resource name fails here rather
        // than later.
        ImageIcon icon = new ImageIcon(local.getURL(img));
        return createRadioButton(icon, tooltip, action);
    }

    /**
     * tooltip is a resource-bundle key that is looked up here, not the display text itself.
     */
    public static JRadioButton createRadioButton(ImageIcon ic, String tooltip, AbstractAction action) {
        Localizer local = Settings.getLocal();
        final JRadioButton button = new JRadioButton(ic);
        if (tooltip != null && tooltip.length() > 0) {
            button.setToolTipText(local.getBundleStr(tooltip));
        }
        // Using the same icon for selected, pressed and rollover states means the icon never
        // changes; hover feedback comes only from the border toggled by the mouse listener below.
        button.setSelectedIcon(ic);
        button.setPressedIcon(ic);
        button.setRolloverIcon(ic);
        button.setRequestFocusEnabled(false);
        if (action != null) {
            button.addActionListener(action);
        }
        button.setBorderPainted(false);
        button.setMargin(new Insets(0, 0, 0, 0));
        // show the border only while the mouse hovers over an enabled button
        button.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseEntered(MouseEvent e) {
                if (button.isEnabled()) {
                    button.setBorderPainted(true);
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                button.setBorderPainted(false);
            }
        });
        button.setFocusPainted(false);
        return button;
    }

    public static JLabel createLargeLabel(String text, Color col) {
        return createLabel(text, col, Font.BOLD, 18);
    }

    /**
     * Builds a fresh insertion-ordered map on each call, so callers may modify it without
     * affecting others; capacity 23 matches the entry count, and keys are single flag values only,
     * so combinations such as 3 have no entry.
     */
    public static LinkedHashMap<Integer, String> getListTypes() {
        LinkedHashMap<Integer, String> listTypes = new LinkedHashMap<Integer, String>(23);
        listTypes.put(Integer.valueOf(MARK_NORMAL), "");
        listTypes.put(Integer.valueOf(MARK_INTERVAL), "interval");
        listTypes.put(Integer.valueOf(MARK_START_OF_EXERCISE), "start of exercise");
        listTypes.put(Integer.valueOf(MARK_FINISHING_LINE), "finishing line");
        listTypes.put(Integer.valueOf(MARK_UPHILL), "uphill");
        listTypes.put(Integer.valueOf(MARK_DOWNHILL), "downhill");
        listTypes.put(Integer.valueOf(MARK_SERVICE), "service");
        listTypes.put(Integer.valueOf(MARK_STOPPED), "stopped");
        listTypes.put(Integer.valueOf(MARK_ORIENTEERING), "orienteering point");
        listTypes.put(Integer.valueOf(MARK_U_TURN), "u-turn");
        listTypes.put(Integer.valueOf(MARK_SUMMIT), "summit / peak");
        listTypes.put(Integer.valueOf(MARK_SPRINT), "sprint");
        listTypes.put(Integer.valueOf(MARK_CRASH), "crash");
        listTypes.put(Integer.valueOf(MARK_TIMEOUT), "timeout");
        listTypes.put(Integer.valueOf(MARK_END_OF_EXERCISE), "end of exercise");
        listTypes.put(Integer.valueOf(MARK_OFF_ROAD), "off road");
        listTypes.put(Integer.valueOf(MARK_ROAD), "road");
        listTypes.put(Integer.valueOf(MARK_HEAD_WIND), "head wind");
        listTypes.put(Integer.valueOf(MARK_TAIL_WIND), "tail wind");
        listTypes.put(Integer.valueOf(MARK_SCORE), "Score / goal");
        listTypes.put(Integer.valueOf(MARK_PENALTY), "penalty");
        listTypes.put(Integer.valueOf(MARK_CICLO), "HACtronic marker");
        listTypes.put(Integer.valueOf(MARK_TOURLINK), "Tourlink marker");
        return listTypes;
    }

    /**
     * Reverse lookup from display text to marker value; returns -1 when the text is absent, e.g.
     * "uphill" gives 8 and "Uphill" gives -1 because the comparison is case-sensitive.
     */
    public static int getMarkType(String value) {
        LinkedHashMap<Integer, String> listTypes = getListTypes();
        int ret = -1;
        // containsValue lets unknown text skip the scan; inside the loop the first key whose text
        // matches is returned, so the search follows insertion order.
        if (listTypes.containsValue(value)) {
            Iterator<Integer> it = listTypes.keySet().iterator();
            while (it.hasNext()) {
                ret = Integer.parseInt(it.next().toString());
                if (listTypes.get(Integer.valueOf(ret)).toString().equals(value)) {
                    return ret;
                }
            }
        }
        return ret;
    }

    /**
     * Returns the display text for a single flag; a value with no entry, such as 3 or 7, yields
     * null from the map lookup.
     */
    public static String getMarkTypeDesc(int type) {
        LinkedHashMap<Integer, String> listTypes = getListTypes();
        try {
            return listTypes.get(Integer.valueOf(type));
        } catch (Exception ex) {
            return "?" + String.valueOf(type);
        }
    }

    /**
     * Prints one console line with the name padded to 22 characters, e.g. ("speed", "25.3", "
     * km/h") becomes "speed" plus 17 spaces then ": 25.3 km/h"; with a null value only the name is
     * printed.
     */
    public static void printInfo(String name, String value, String unit) {
        StringBuffer b = new StringBuffer(name);
        if (value != null) {
            while (b.length() < 22) {
                b.append(' ');
            }
            b.append(": ");
            b.append(value);
            if (unit != null) {
                b.append(unit);
            }
        }
        System.out.println(b);
    }

    /**
     * Parses "r,g,b", e.g. "255,128,0"; fewer than three parts throw
     * ArrayIndexOutOfBoundsException, and components outside 0 to 255 make the Color constructor
     * throw IllegalArgumentException.
     */
    public static Color getColor(final String argValue) {
        String[] colValue = argValue.split(COLOR_SEP);
        return new Color(Integer.parseInt(colValue[0]), Integer.parseInt(colValue[1]), Integer.parseInt(colValue[2]));
    }

    /**
     * Writes the inverse of getColor; the alpha channel is not included, so a translucent colour
     * comes back opaque.
     */
    public static String getColorStr(final Color argValue) {
        return String.valueOf(argValue.getRed()) + COLOR_SEP + String.valueOf(argValue.getGreen()) + COLOR_SEP + String.valueOf(argValue.getBlue());
    }

    /**
     * Uppercase hex, left-padded with zeros to the given width: pad(255, 4) gives "00FF"; a value
     * that already needs length or more digits is returned as is, never truncated.
     */
    public static String pad(int value, int length) {
        String h = Integer.toString(value, 16).toUpperCase();
        if (h.length() >= length) {
            return h;
        }
        StringBuffer r = new StringBuffer();
        length -= h.length();
        // Pre-decrement runs the loop exactly length - h.length() times.
        while (--length >= 0) {
            r.append('0');
        }
        r.append(h);
        return r.toString();
    }

    /**
     * Same padding with a caller-chosen radix: pad(5, 8, 2) gives "00000101".
     */
    public static String pad(int value, int length, int radix) {
        String h = Integer.toString(value, radix).toUpperCase();
        if (h.length() >= length) {
            return h;
        }
        StringBuffer r = new StringBuffer();
        length -= h.length();
        while (--length >= 0) {
            r.append('0');
        }
        r.append(h);
        return r.toString();
    }

    /**
     * Writes value in hex and reads those digits back as decimal, so 0x25 (37) returns 25; a value
     * whose hex form contains letters, such as 0x1A, throws NumberFormatException.
     */
    public static int hexstr2int(int value) {
        String h = Integer.toString(value, 16);
        return Integer.parseInt(h);
    }

    /**
     * Maps a signed byte to 0 to 255; for negatives the steps compute 256 + b, e.g. -1 becomes 1,
     * then 127 + 127 = 254, then 255.
     */
    public static int unsign(byte b) {
        int val = b;
        if (val < 0) {
            val = val * (-1);
            // For b = -128: val is 128, 127 + 0 = 127, then the increment gives 128.
            val = 127 + (128 - val);
            val++;
        }
        return val;
    }

    /**
     * Keeps only the low 8 bits as a signed byte: 200 becomes -56, 300 becomes 44.
     */
    public static int sign(int b) {
        int val = (byte) b;
        return val;
    }

    /**
     * Splits seconds into hours, minutes and seconds and zero-pads through formatTm: 3725 gives
     * "01:02:05".
     */
    public static String formatTmSec(int secds) {
        int hrs, min, sec;
        hrs = (int) (secds / 3600);
        min = (int) ((secds - hrs * 3600) / 60);
        sec = (int) (secds - hrs * 3600 - min * 60);
        // From 24 hours on a day count is prefixed: 90061 seconds (25 h 1 min 1 s) becomes "1T
        // 1:1:1", which formatTm turns into "1T 1:01:01"; the hour part stays unpadded because
        // formatTm only pads single-character pieces.
        if (hrs >= 24) {
            return formatTm(String.valueOf(hrs / 24) + "T " + String.valueOf(hrs % 24) + ":" + String.valueOf(min) + ":" + String.valueOf(sec));
        } else {
            return formatTm(String.valueOf(hrs) + ":" + String.valueOf(min) + ":" + String.valueOf(sec));
        }
    }

    /**
     * Truncates, without rounding, to one digit after the point: 3.456f gives "3.4" and 2.0f stays
     * "2.0".
     */
    public static String formatFloat(float val) {
        String tmpStr;
        int pos;
        tmpStr = String.valueOf(val);
        pos = tmpStr.indexOf(".");
        if (pos != -1) {
            // Only cuts when more than one digit follows the point.
            if ((pos + 2) < tmpStr.length()) {
                tmpStr = tmpStr.substring(0, pos + 2);
            }
        }
        return tmpStr;
    }

    /**
     * Double version of formatFloat with the same truncation: 9.99 gives "9.9".
     */
    public static String formatDouble(double val) {
        String tmpStr;
        int pos;
        tmpStr = String.valueOf(val);
        pos = tmpStr.indexOf(".");
        if (pos != -1) {
            if ((pos + 2) < tmpStr.length()) {
                tmpStr = tmpStr.substring(0, pos + 2);
            }
        }
        return tmpStr;
    }

    /**
     * Normalises "h:m:s" or "m:s" to "hh:mm:ss": "1:2:3" gives "01:02:03" and "5:7" gives
     * "00:05:07"; eight-character input and strings without a colon are returned unchanged.
     */
    public static String formatTm(String t) {
        if (t.length() == 8) {
            return t;
        }
        int pos1 = t.indexOf(":");
        int pos2 = t.lastIndexOf(":");
        if (pos1 < 0) {
            return t;
        }
        String h = "00", m, s;
        // With a single colon the hours default to "00".
        if (pos1 == pos2) {
            m = t.substring(0, pos1);
            s = t.substring(pos1 + 1, t.length());
        } else {
            h = t.substring(0, pos1);
            m = t.substring(pos1 + 1, pos2);
            s = t.substring(pos2 + 1, t.length());
        }
        if (s.length() == 1) {
            s = "0" + s;
        }
        if (m.length() == 1) {
            m = "0" + m;
        }
        if (h.length() == 1) {
            h = "0" + h;
        }
        return h + ":" + m + ":" + s;
    }

    /**
     * Pads "d.m.yy" to "dd.mm.yyyy": "5.3.21" gives "05.03.2021" and "5.3.85" gives "05.03.1985";
     * ten-character input is returned unchanged and at least one dot is required.
     */
    public static String formatDate(String d) {
        String day, mon, year;
        if (d.length() == 10) {
            return d;
        }
        // With a single dot, indexOf and lastIndexOf coincide and the month slice is empty.
        day = d.substring(0, d.indexOf("."));
        mon = d.substring(d.indexOf(".") + 1, d.lastIndexOf("."));
        year = d.substring(d.lastIndexOf(".") + 1, d.length());
        if (day.length() == 1) {
            day = "0" + day;
        }
        if (mon.length() == 1) {
            mon = "0" + mon;
        }
        // two-digit years below 40 are taken as 20xx, the rest as 19xx
        if (year.length() == 2) {
            if (Integer.parseInt(year) < 40) {
                year = "20" + year;
            } else {
                year = "19" + year;
            }
        }

        return day + "." + mon + "." + year;
    }

    /**
     * Pads "h:m" to "hh:mm", e.g. "7:5" gives "07:05"; five-character input is returned as is and
     * a missing colon throws.
     */
    public static String formatTime(String t) {
        if (t.length() == 5) {
            return t;
        }
        String hrs = t.substring(0, t.indexOf(":"));
        String min = t.substring(t.indexOf(":") + 1, t.length());
        if (hrs.length() == 1) {
            hrs = "0" + hrs;
        }
        if (min.length() == 1) {
            min = "0" + min;
        }
        return hrs + ":" + min;
    }

    /**
     * Turns decimal minutes into "m:ss": for 4.5, the remainder 4.5 % 4 is 0.5, then (0.5 * 100 +
     * 0.001) * 60 / 100 = 30.0006, truncated to 30, giving "4:30".
     */
    public static String formatAVS(double val) {
        double avs2mm = val;
        // The 0.001 lifts a fraction that lands a hair below a whole second before the int cast
        // truncates it; for input below 1 the divisor is 0, the remainder is NaN, and the int cast
        // turns it into 0 seconds.
        double avs2ss = ((((avs2mm % ((int) avs2mm)) * 100) + 0.001) * 60) / 100;
        String ssStr = String.valueOf((int) avs2ss);
        String tmpStr = String.valueOf((int) (avs2mm)) + ":";
        if (ssStr.length() == 1) {
            tmpStr = tmpStr + "0";
        }
        tmpStr = tmpStr + ssStr;
        return tmpStr;
    }

    /**
     * Computes whole years from a "dd.mm.yyyy" birth date to today; a result of zero or less,
     * including an unparseable date that leaves the calendar at the current time, returns the
     * default "35".
     */
    public static String getAge(String argDate) {
        String result = new String("35");
        Calendar bikerBirth = getCalendarFromString(argDate);
        Calendar actDate = Calendar.getInstance(Locale.GERMANY);
        actDate.setMinimalDaysInFirstWeek(4);
        actDate.setFirstDayOfWeek(Calendar.MONDAY);

        int years = actDate.get(Calendar.YEAR) - bikerBirth.get(Calendar.YEAR);
        // One year less when this year's birthday has not yet come, compared by month and then by
        // day.
        if ((actDate.get(Calendar.MONTH) < bikerBirth.get(Calendar.MONTH)) || (actDate.get(Calendar.MONTH) == bikerBirth.get(Calendar.MONTH) && actDate.get(Calendar.DAY_OF_MONTH) < bikerBirth.get(Calendar.DAY_OF_MONTH))) {
            years--;
        }
        if (years > 0) {
            result = String.valueOf(years);
        }
        return result;

    }

    /**
     * Cuts the simple name out of a look-and-feel class, e.g.
     * "javax.swing.plaf.metal.MetalLookAndFeel" gives "Metal"; a name without "Look" makes
     * substring throw.
     */
    public static String getLookAndFeelName(String lookAndFeelClassName) {
        return lookAndFeelClassName.substring(lookAndFeelClassName.lastIndexOf('.') + 1, lookAndFeelClassName.lastIndexOf("Look"));
    }

    /**
     * Applies a look and feel by mode 0 to 3; other modes change nothing, and any failure is
     * printed while the current look and feel stays active.
     */
    public static void setupLookAndFeel(int mode) {
        try {
            // Mode 0 uses the system look and feel only when that is Metal, otherwise the
            // cross-platform one.
            if (mode == 0) {
                if (getLookAndFeelName(UIManager.getSystemLookAndFeelClassName()).equals("Metal")) {
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                } else {
                    UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
                }
            } else if (mode == 1) {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } else if (mode == 2) {
                // Mode 2 keeps the system look and feel on Aqua and elsewhere loads a skin look
                // and feel by class name, which needs that library on the class path.
                if (getLookAndFeelName(UIManager.getSystemLookAndFeelClassName()).equals("Aqua")) {
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                } else {
                    // Mode 3 asks for Motif by class name and fails into the catch where that
                    // class is not present.
                    UIManager.setLookAndFeel("com.l2fprod.gui.plaf.skin.SkinLookAndFeel");
                }
            } else if (mode == 3) {
                UIManager.setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
            }

        } catch (Exception exc) {
            exc.printStackTrace();
            String msg = exc.getClass().getName()+ ": " + exc.getMessage() + "\nError loading L&F: !";
            System.err.println(msg);
        }
    }

    /**
     * Two checks, and either one sets true: a native serial library file in any entry of
     * java.library.path, or a successful call into the gnu.io API; a SecurityException while
     * checking files is passed on to the caller.
     */
    public static boolean commApiInstalled() throws Exception {
        boolean isInstalled = false;

        String libWin32 = "rxtxSerial.dll";
        String libOSX = "librxtxSerial.jnilib";
        String libLinux = "librxtxSerial.so";
        String libSolaris = "librxtxSerial.so";
        String libDefault = "librxtxSerial.so";

        String osName = System.getProperties().getProperty("os.name").toLowerCase();

        String rxtxLibName = "";
        if (osName != null) {
            // look for the native RXTX library in every entry of the library path
            String osPathSep = osName.startsWith("windows") ? ";" : ":";
            // java.library.path uses ";" between entries on Windows and ":" elsewhere, so the
            // split follows the OS name.
            String jlp[] = System.getProperty("java.library.path").split(osPathSep);
            for (int e = 0; e < jlp.length; e++) {

                if (osName.startsWith("windows")) {
                    rxtxLibName = jlp[e] + File.separator + libWin32;
                } else if (osName.startsWith("mac")) {
                    rxtxLibName = jlp[e] + File.separator + libOSX;
                } else if (osName.startsWith("linux")) {
                    rxtxLibName = jlp[e] + File.separator + libLinux;
                } else if (osName.startsWith("sun")) {
                    rxtxLibName = jlp[e] + File.separator + libSolaris;
                } else {
                    rxtxLibName = jlp[e] + File.separator + libDefault;
                }
                try {
                    File testFile = new File(rxtxLibName);
                    if (testFile.exists()) {
                        isInstalled = true;
                    }
                } catch(SecurityException ex) {
                    throw ex;
                }
            }
        }
        // Catching Throwable also covers UnsatisfiedLinkError and NoClassDefFoundError, which the
        // API raises when its classes or native code cannot load; those only leave the result as
        // the file check set it.
        try {
            // nrjavaserial brings its own native library: serial ports work where the gnu.io classes load
            gnu.io.CommPortIdentifier.getPortIdentifiers();
            isInstalled = true;
        } catch (Throwable t) {
            logger.info("no serial port support: " + t);
        }
        return isInstalled;
    }

    /**
     * Reads a properties file from the server and returns its "version" entry; a non-https URL, a
     * missing key or any error return the fixed fallback version 1.11.
     */
    public static Version getVersionOnServer(String serverURL) {
        Properties verProp = new Properties();
        try {
            // Only https URLs are fetched; anything else returns the fallback without opening a
            // connection.
            if (!serverURL.startsWith("https:")) {
                return new Version(1, 11);
            }
            URLConnection conn = (new URL(serverURL)).openConnection();
            verProp.load(conn.getInputStream());
            if (verProp.containsKey("version")) {
                // Quotes and semicolons become spaces before trimming, so a line such as
                // version="2.3"; yields "2.3".
                return new Version(verProp.getProperty("version").replace('"', ' ').replace(';', ' ').trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
            String msg = e.getClass().getName()+ ": " + e.getMessage();
            System.err.println(msg);
        }
        return new Version(1, 11);
    }

    public static String extractHttpAdress(String inFileName) {
        if (inFileName == null) {
            return null;
        }
        inFileName = inFileName.substring(inFileName.indexOf("http:"));
        if (OperatingSystem.isWindows()) {
            inFileName = inFileName.replace('\\', '/');
        }
        // The backslash replacement has to run first, otherwise there is no "http:/" to widen on
        // Windows.
        inFileName = inFileName.replaceFirst("http:/", "http://");
        System.out.println(inFileName);
        return new String(inFileName);
    }

    /**
     * Rewrites every separator to the platform's own, so paths stored on one system can be opened
     * on another.
     */
    public static String extractLocalAddress(String inFileName) {
        if (inFileName == null) {
            return null;
        }
        if (OperatingSystem.isWindows()) {
            inFileName = inFileName.replace('/', '\\');
        } else {
            inFileName = inFileName.replace('\\', '/');
        }
        return new String(inFileName);
    }

    /**
     * Always forward slashes, giving a form that is the same on every platform.
     */
    public static String extractUniversalAddress(String inFileName) {
        if (inFileName == null) {
            return null;
        }
        inFileName = inFileName.replace('\\', '/');
        return new String(inFileName);
    }

    /**
     * Publishes the proxy configuration as JVM-wide system properties; when the proxy is off,
     * host, port, user and password are all set to empty strings.
     */
    public static void updateProxySettings(Settings settings) {
        String httpHost = "";
        String httpPort = "";
        String httpUser = "";
        String httpPassword = "";

        if (settings.isHttpProxyUseProxy()) {
            httpHost = settings.getHttpProxyHost();
            httpPort = settings.getHttpProxyPort();
            if (settings.isHttpProxyAuthentifyAtProxy()) {
                httpUser = settings.getHttpProxyUser();
                httpPassword = settings.getHttpProxyPassword();
                // System.setProperty rejects a null value and the authenticator calls toCharArray,
                // so a missing password becomes an empty one.
                if (httpPassword == null) {
                    httpPassword = "";
                }
                final String user = httpUser;
                final String pw = httpPassword;
                // Installs a process-wide authenticator that answers every authentication request
                // with the configured user and password.
                Authenticator.setDefault(new Authenticator() {

                    @Override
                    public PasswordAuthentication getPasswordAuthentication() {
                        return (new PasswordAuthentication(user, pw.toCharArray()));
                    }
                });
            }
            System.setProperty("proxySet", "true");
        } else {
            System.setProperty("proxySet", "false");
        }
        // Written in both branches, so disabling the proxy overwrites earlier values with empty
        // ones.
        System.setProperty("http.proxyHost", httpHost);
        System.setProperty("http.proxyPort", httpPort);
        System.setProperty("http.proxyUser", httpUser);
        System.setProperty("http.proxyPassword", httpPassword);
    }

    /**
     * Copies the known data files and every non-program directory from sourceDir into targetDir;
     * null or non-directory sources return quietly, and the target is created if missing.
     */
    public static void copyBxpTourData(String sourceDir, String targetDir) throws IOException {
        IOException exception = null;

        if (sourceDir == null || targetDir == null) {
            return;
        }
        File sourceFile = new File(sourceDir);
        if (!sourceFile.exists() || !sourceFile.isDirectory()) {
            return;
        }

        File targetFile = new File(targetDir);
        if (!targetFile.exists()) {
            targetFile.mkdirs();
        }
        final String[] listTourFiles = {"workouts.csv", "maintanence.dat", "train.ini", "waypoints.dat", "collateral.dat"};
        ArrayList<String> fileNames = new ArrayList<String>();
        String[] filesToCopy = sourceFile.list();
        // Files are kept only when their name is in listTourFiles; directories are kept unless
        // hidden (leading dot) or one of the listed program directories.
        for (int i = 0, count = filesToCopy.length; i < count; i++) {
            String fileName = filesToCopy[i];
            File file = new File(sourceDir + File.separatorChar + fileName);
            if (file.isFile()) {
                if (Utils.arrayContainsValue(listTourFiles, fileName)) {
                    fileNames.add(fileName);
                }
            } else {
                // skip program directories, take all other directories
                if (!(fileName.startsWith(".") |
                        fileName.equals("bin") | fileName.equals("doc") |
                        fileName.equals("deployment") | fileName.equals("runtime") |
                        fileName.equals("lib") | fileName.equals("src") |
                        fileName.equals("themepacks") | fileName.equals("DalvaTec.app") |
                        fileName.equals("Uninstaller"))) {
                    fileNames.add(fileName);
                }
            }
        }
        // Single files go through IOFileHandler.copyFile into the target directory, directories
        // through copyFiles into a subdirectory of the same name.
        for (String fn : fileNames) {
            File sourcefile = new File(sourceDir + File.separatorChar + fn);
            if (sourcefile.isFile()) {
                try {
                    IOFileHandler.copyFile(sourceDir + File.separatorChar + fn, targetDir);
                } catch (IOException ioe) {
                    // A failure does not stop the loop; the remaining entries are still copied and
                    // only the last exception is kept.
                    exception = ioe;
                }
            } else {
                try {
                    IOFileHandler.copyFiles(sourceDir + File.separatorChar + fn, targetDir + File.separatorChar + fn);
                } catch (IOException ioe) {
                    exception = ioe;
                }
            }
        }
        // Rethrown after all copies were tried, so callers see a failure even if most entries
        // succeeded.
        if (exception != null) {
            throw exception;
        }
    }

    /**
     * Deletes the same entries that copyBxpTourData would copy, chosen by the same file list and
     * directory exclusions; the result of each delete is not checked.
     */
    public static void deleteBxpTourData(String directory) {
        if (directory == null) {
            return;
        }
        File sourceFile = new File(directory);
        if (!sourceFile.exists() || !sourceFile.isDirectory()) {
            return;
        }

        final String[] listTourFiles = {"workouts.csv", "maintanence.dat", "train.ini", "waypoints.dat", "collateral.dat"};
        ArrayList<String> fileNames = new ArrayList<String>();
        String[] filesToDelete = sourceFile.list();
        for (int i = 0, count = filesToDelete.length; i < count; i++) {
            String fileName = filesToDelete[i];
            File file = new File(directory + File.separatorChar + fileName);
            if (file.isFile()) {
                if (Utils.arrayContainsValue(listTourFiles, fileName)) {
                    fileNames.add(fileName);
                }
            } else {
                if (!(fileName.startsWith(".") |
                        fileName.equals("bin") | fileName.equals("doc") |
                        fileName.equals("deployment") | fileName.equals("runtime") |
                        fileName.equals("lib") | fileName.equals("src") |
                        fileName.equals("themepacks") | fileName.equals("DalvaTec.app") |
                        fileName.equals("Uninstaller"))) {
                    fileNames.add(fileName);
                }
            }
        }
        // Plain files are deleted directly and directories handed to
        // IOFileHandler.deleteDirectory.
        for (String fn : fileNames) {
            File sourcefile = new File(directory + File.separatorChar + fn);
            if (sourcefile.isFile()) {
                sourcefile.delete();
            } else {
                IOFileHandler.deleteDirectory(directory + File.separatorChar + fn);
            }
        }
    }

    /**
     * Membership test by binary search; the elements must be mutually Comparable and value
     * comparable with them.
     */
    public static boolean arrayContainsValue(Object[] array, Object value) {
        // Arrays.sort reorders the caller's array in place; the binary search below needs that
        // order to give a correct answer.
        Arrays.sort(array);
        return Arrays.binarySearch(array, value) >= 0;
    }

    /**
     * Keeps two generations of the settings file: backup1 moves to backup2, then the current file
     * is copied to backup1.
     */
    public static void backupSettingsFile(String directory) {
        File settingsFile = new File(directory, "dalvatec.ini");
        File firstSettingsBackupFile = new File(directory, "dalvatec.ini_backup1");
        File secondSettingsBackupFile = new File(directory, "dalvatec.ini_backup2");
        try {
            // The old backup2 is deleted first because File.renameTo may fail on some platforms
            // when the target exists; rotating before copying keeps the previous backup1 from
            // being overwritten.
            if (firstSettingsBackupFile.isFile()) {
                secondSettingsBackupFile.delete();
                firstSettingsBackupFile.renameTo(secondSettingsBackupFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            String msg = e.getClass().getName()+ ": " + e.getMessage() + "\nError while rename the ini files!";
            System.err.println(msg);
        }
        // A failed rotation does not prevent the fresh copy, since each step has its own try
        // block.
        try {
            if (settingsFile.isFile()) {
                IOFileHandler.copyFile(settingsFile.getPath(), firstSettingsBackupFile.getPath());
            }
        } catch (IOException e) {
            e.printStackTrace();
            String msg = e.getClass().getName()+ ": " + e.getMessage() + "\nError while cpying the ini files to backup!";
            System.err.println(msg);
        }
    }

    /**
     * Counts program starts while backups are enabled and starts a background zip once the count
     * exceeds the interval; with interval 5 the counter goes 2, 3, 4, 5, 6 and the backup runs on
     * every fifth call after a reset to 1.
     */
    public static void backupBxpFiles(Component comp, Settings settings, TourLogsData data) {
        Localizer local = Settings.getLocal();
        if (settings.isActivateBackup()) {
            settings.setStartsSinceLastBackup(settings.getStartsSinceLastBackup() + 1);
            if (settings.getStartsSinceLastBackup() > settings.getBackupInterval()) {
                settings.setStartsSinceLastBackup(1);
                new BackupThread(local, settings.getDataDirectory(), comp, data).execute();
            }
        }
    }

    /**
     * Runs createTourZipFile off the event thread while a small always-on-top frame shows a
     * localized message; done removes the frame again.
     */
    public static class BackupThread extends SwingWorker {

        private Localizer local;
        private String directory;
        private Component comp;
        private TourLogsData data;
        /**
         * Created in doInBackground and disposed in done, so both depend on the same field.
         */
        JFrame pum;

        public BackupThread(Localizer argLocal, String argDirectory, Component argComponent, TourLogsData argData) {
            this.local = argLocal;
            this.directory = argDirectory;
            this.comp = argComponent;
            this.data = argData;
        }

        /**
         * The zip is written after the frame is shown, so the message stays visible for the whole
         * run.
         */
        @Override
        protected Object doInBackground() {
            pum = new JFrame();
            pum.add(new JLabel(local.getBundleStr("backup.createFromTourFiles")));
            pum.setAlwaysOnTop(true);
            pum.setLocationRelativeTo(comp);
            pum.setTitle(local.getBundleStr("progname"));
            pum.pack();
            pum.setVisible(true);
            Utils.createTourZipFile(directory, data);
            return null;
        }

        /**
         * SwingWorker runs done on the event dispatch thread after doInBackground returns.
         */
        @Override
        protected void done() {
            pum.setVisible(false);
            pum.dispose();
        }
    }

    /**
     * Zips the fixed data files that exist plus every attachment path from data into
     * "bXp_Backup_<yyMMdd-HHmm>.zip" inside directory, returning that file name, or null when
     * zipping throws IOException.
     */
    public static String createTourZipFile(String directory, TourLogsData data) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd-HHmm");
        // The name carries minutes, not seconds, so two backups within the same minute get the
        // same name.
        String zipFileName = "bXp_Backup_" + sdf.format(new Date()) + ".zip";
        String[] fileName = {"workouts.csv", "maintanence.dat", "dalvatec.ini", "train.ini", "overlays.dat", "waypoints.dat", "planning.dat"};
        HashSet<String> fileNames = new HashSet<String>();
        for (int i = 0; i < fileName.length; i++) {
            File tmpFile = new File(directory + File.separator + fileName[i]);
            if (tmpFile.exists()) {
                fileNames.add(fileName[i]);
            }
        }
        // Unlike the fixed files, attachment paths are added without an existence check.
        List<String> list1 = data.getExtensions();
        List<String> list2 = data.getTexts();
        String colatName;
        boolean ret;
        for (String e : list1) {
            colatName = extractLocalAddress(e);
            // Paths are turned into platform separators and a leading "./" (or ".\") is removed so
            // they are relative to directory like the fixed names.
            if (colatName.startsWith("." + File.separator)) {
                colatName = colatName.substring(colatName.indexOf("." + File.separator) + 2);
            }
            // HashSet.add returns false for a name already present, so duplicates are packed once
            // and reported on stdout and in the log.
            ret = fileNames.add(colatName);
            if (!ret) {
                String msg = "Duplicate Entry for ZIP File: " + colatName;
                System.out.println(msg);
                logger.info(msg);
            }
        }
        for (String s : list2) {
            colatName = extractLocalAddress(s);
            if (colatName.startsWith("." + File.separator)) {
                colatName = colatName.substring(colatName.indexOf("." + File.separator) + 2);
            }
            ret = fileNames.add(colatName);
            if (!ret) {
                String msg = "Duplicate Entry for ZIP File: " + colatName;
                System.out.println(msg);
                logger.info(msg);
            }
        }
        // The zip is written into the same directory whose files it contains.
        final File zipFile = new File(directory + File.separator + zipFileName);
        try {
            IOFileHandler.zip(zipFile, fileNames, new File(directory));
            return zipFileName;
        } catch (IOException e) {
            e.printStackTrace();
            String msg = e.getClass().getName()+ ": " + e.getMessage();
            System.err.println(msg);
            return null;
        }
    }

    // each character is XORed with the seeded random stream and written as four hex digits
    public static String xorEncode(String text, long seed) {
        // The same seed always produces the same random sequence, which is what lets xorDecode
        // undo this.
        Random rnd = new Random(seed);
        StringBuffer r = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            // nextInt(65535) returns 0 to 65534 and a char is at most 65535, so the XOR fits in 16
            // bits and pad always yields exactly four hex digits; output is four times the input
            // length.
            int rndInt = rnd.nextInt(65535);
            int xorInt = text.charAt(i) ^ rndInt;
            r.append(pad(xorInt, 4));
        }
        return new String(r);
    }

    /**
     * Reverses xorEncode when given the same seed: reads four hex digits per character and XORs
     * with the same sequence; input length must be a multiple of four or substring throws.
     */
    public static String xorDecode(String text, long seed) {
        Random rnd = new Random(seed);
        StringBuffer r = new StringBuffer();
        // Groups must be consumed in order, because each one uses the next random number.
        for (int i = 0; i < text.length(); i = i + 4) {
            int tmpInt = Integer.parseInt(text.substring(i, i + 4), 16);
            int rndInt = rnd.nextInt(65535);
            char xorInt = (char) (tmpInt ^ rndInt);
            r.append(String.valueOf(xorInt));
        }
        return new String(r);
    }

    /**
     * Removes a leading "." plus the platform separator, e.g. "./track.gpx" becomes "track.gpx" on
     * Unix; other paths are returned unchanged.
     */
    public static String delRelativePathPrefix(String fn) {
        if (fn.startsWith("." + File.separator)) {
            fn = fn.substring(2);
        }
        return new String(fn);
    }

    /**
     * Returns fn as it is when it is already absolute, otherwise joins it to dir: ("/data",
     * "./track.gpx") gives "/data/track.gpx", while "C:\x.gpx" is kept.
     */
    public static String buildAbsolutePath(String dir, String fn) {
        // The third test catches drive letters by checking for a colon at index 1; it runs only
        // when the first two fail and throws for fn shorter than three characters.
        if (fn.toLowerCase().startsWith("http://") || fn.startsWith(File.separator) || fn.substring(1, 3).startsWith(":")) {
            return new String(fn);
        } else {
            if (fn.startsWith("." + File.separator)) {
                fn = fn.substring(2);
            }
            return new String(dir + File.separator + fn);
        }
    }

    /**
     * Log formatter producing "<date time> <level>: <message>" followed by the stack trace of any
     * attached throwable.
     */
    public static Formatter createFormatter() {
        return new Formatter() {

            @Override
            public synchronized String format(LogRecord record) {
                StringBuffer sb = new StringBuffer();
                // A new DateFormat per call avoids sharing a non-thread-safe formatter; the
                // timestamp is taken when format runs, not from the record.
                DateFormat mTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
                String message = formatMessage(record);

                sb.append(mTimeFormat.format(new Date(System.currentTimeMillis())));
                sb.append(" ");
                sb.append(record.getLevel().getLocalizedName());
                sb.append(": ");
                sb.append(message);

                // Errors while printing the stack trace are swallowed so that formatting always
                // returns the message part.
                if (record.getThrown() != null) {
                    try {
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        record.getThrown().printStackTrace(pw);
                        pw.close();
                        sb.append(sw.toString());
                    } catch (Exception ex) {
                    }
                }
                return sb.toString();
            }
        };
    }

    /**
     * Shows a second count as a time of day in GMT with German medium format, e.g. 3725 gives
     * "01:02:05"; counts over a day wrap, so 90061 gives "01:01:01".
     */
    public static String getMarkerTime(int seconds) {
        DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.GERMAN);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        // 1000L makes the product a long; in int arithmetic it would overflow beyond about 2.1
        // million seconds.
        return df.format(new Date(seconds * 1000L));
    }

    /**
     * Treats seconds as time since the epoch and formats date and time for the Berlin zone in
     * German style; the long argument avoids the overflow concern entirely.
     */
    public static String getDateTimeSinceStart(final long seconds) {
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, Locale.GERMAN);
        df.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        return df.format(new Date(seconds * 1000L));
    }

    /**
     * Parses "dd.mm.yyyy<sep>hh:mm:ss"; when a dot or colon is missing or a number fails to parse,
     * the calendar keeps the current time.
     */
    public static Calendar getCalendarFromString(final String datestr, final String DAT_SEP) {
        Calendar result = Calendar.getInstance(Locale.GERMANY);
        result.setMinimalDaysInFirstWeek(4);
        result.setFirstDayOfWeek(Calendar.MONDAY);

        // DAT_SEP is a regular expression for String.split, so a separator such as "." would need
        // escaping; input without a second part throws ArrayIndexOutOfBoundsException here.
        String[] dateandtime = datestr.split(DAT_SEP);
        int pos1 = dateandtime[0].indexOf(".");
        int pos2 = dateandtime[0].lastIndexOf(".");
        int pos3 = dateandtime[1].indexOf(":");
        int pos4 = dateandtime[1].lastIndexOf(":");

        // Positions must be above zero, so input that starts with the separator character is also
        // rejected.
        if ((pos1 > 0) && (pos2 > 0) && (pos3 > 0) && (pos4 > 0)) {
            try {
                String dd, mm, yy, hh, mi, ss;
                dd = dateandtime[0].substring(0, pos1);
                mm = dateandtime[0].substring(pos1 + 1, pos2);
                yy = dateandtime[0].substring(pos2 + 1, dateandtime[0].length());
                hh = dateandtime[1].substring(0, pos3);
                mi = dateandtime[1].substring(pos3 + 1, pos4);
                ss = dateandtime[1].substring(pos4 + 1, dateandtime[1].length());

                // All parseInt calls run before set, so a bad field leaves the calendar untouched;
                // the month is stored zero-based, and the lenient calendar rolls out-of-range
                // values over.
                result.set(Integer.parseInt(yy), Integer.parseInt(mm) - 1, Integer.parseInt(dd), Integer.parseInt(hh), Integer.parseInt(mi), Integer.parseInt(ss));

            } catch (Exception e) {
                System.out.println("Exception in getCalendarFromString: " + e);
            }
        }
        return result;
    }

    /**
     * Date-only variant for "dd.mm.yyyy"; on bad input the calendar keeps the current date.
     */
    public static Calendar getCalendarFromString(final String datestr) {
        Calendar result = Calendar.getInstance(Locale.GERMANY);
        result.setMinimalDaysInFirstWeek(4);
        result.setFirstDayOfWeek(Calendar.MONDAY);

        int pos1 = datestr.indexOf(".");
        int pos2 = datestr.lastIndexOf(".");
        if ((pos1 > 0) && (pos2 > 0)) {
            try {
                String dd, mm, yy;
                dd = datestr.substring(0, pos1);
                mm = datestr.substring(pos1 + 1, pos2);
                yy = datestr.substring(pos2 + 1, datestr.length());

                // set(year, month, day) changes only the date fields, so the time of day stays at
                // the moment the calendar was created.
                result.set(Integer.parseInt(yy), Integer.parseInt(mm) - 1, Integer.parseInt(dd));
            } catch (Exception e) {
                System.out.println("Exception in getCalendarFromString: " + e);
            }
        }
        return result;

    }

    /**
     * Parses ISO-8601 text as UTC into a German-style calendar; any zone offset is cut off rather
     * than applied, so "...T10:15:30+02:00" is read as 10:15:30 UTC.
     */
    public static Calendar convertUTCtoLocalTime(String utcDateTime) throws Exception {
        Calendar result = Calendar.getInstance(Locale.GERMANY);
        result.setMinimalDaysInFirstWeek(4);
        result.setFirstDayOfWeek(Calendar.MONDAY);
        Date localDate;
        // A dot anywhere selects the pattern with milliseconds; the date uses dashes, so only
        // fractional seconds contain one.
        int pos = utcDateTime.lastIndexOf(".");
        String dateTimePattern = (pos == -1) ? "yyyy-MM-dd'T'HH:mm:ss'Z'" : "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        // cut off a zone offset and mark the time as UTC
        String tmpStr = utcDateTime;
        // The + or - must come after the 'T' to be an offset, which keeps the dashes of the date
        // from matching; text without Z gets one appended so the fixed pattern fits.
        if ((utcDateTime.lastIndexOf("Z") == -1) && (utcDateTime.lastIndexOf("+") > utcDateTime.lastIndexOf("T"))) {
            tmpStr = utcDateTime.substring(0, utcDateTime.lastIndexOf("+"));
            tmpStr = tmpStr + "Z";
        } else if ((utcDateTime.lastIndexOf("Z") == -1) && (utcDateTime.lastIndexOf("-") > utcDateTime.lastIndexOf("T"))) {
            tmpStr = utcDateTime.substring(0, utcDateTime.lastIndexOf("-"));
            tmpStr = tmpStr + "Z";
        } else if (utcDateTime.lastIndexOf("Z") == -1) {
            tmpStr = tmpStr + "Z";
        }
        // The Z in the pattern is a quoted literal, so it is matched as text and carries no zone;
        // the zone comes from setTimeZone.
        SimpleDateFormat dateParser = new SimpleDateFormat(dateTimePattern);
        // Setting UTC here is the only difference from convertUTC, which reads the same text in
        // the JVM default zone.
        dateParser.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            localDate = dateParser.parse(tmpStr);
        } catch (ParseException e) {
            localDate = new Date(0);
            String msg = e.getClass().getName()+ ": " + e.getMessage();
            System.err.println("Exception in convertUTCtoLocalTime: " +  msg);
            throw e;

        }
        result.setTime(localDate);
        return result;
    }

    /**
     * Shifts a copy of the calendar by its zone and DST offset; the input calendar is left
     * unchanged.
     */
    public static Calendar convertLocalTimeToUTC(Calendar localTime) {
        // Offset in seconds, e.g. 7200 for Berlin in summer, so 14:00 becomes 12:00 in the copy.
        int offs = (localTime.get(Calendar.ZONE_OFFSET) + localTime.get(Calendar.DST_OFFSET)) / 1000;
        Calendar utcTime = (Calendar) localTime.clone();
        // Relies on the lenient calendar to carry a negative second value into minutes, hours and
        // days.
        utcTime.set(Calendar.SECOND, utcTime.get(Calendar.SECOND) - offs);
        return utcTime;
    }

    /**
     * Same offset stripping and parsing as convertUTCtoLocalTime, but the parser keeps the JVM
     * default zone, so the text is read as local time, not UTC.
     */
    public static Calendar convertUTC(String utcDateTime) throws Exception {
        Calendar result = Calendar.getInstance(Locale.GERMANY);
        result.setMinimalDaysInFirstWeek(4);
        result.setFirstDayOfWeek(Calendar.MONDAY);
        Date localDate;
        int pos = utcDateTime.lastIndexOf(".");
        String dateTimePattern = (pos == -1) ? "yyyy-MM-dd'T'HH:mm:ss'Z'" : "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

        String tmpStr = utcDateTime;
        if ((utcDateTime.lastIndexOf("Z") == -1) && (utcDateTime.lastIndexOf("+") > utcDateTime.lastIndexOf("T"))) {
            tmpStr = utcDateTime.substring(0, utcDateTime.lastIndexOf("+"));
            tmpStr = tmpStr + "Z";
        } else if ((utcDateTime.lastIndexOf("Z") == -1) && (utcDateTime.lastIndexOf("-") > utcDateTime.lastIndexOf("T"))) {
            tmpStr = utcDateTime.substring(0, utcDateTime.lastIndexOf("-"));
            tmpStr = tmpStr + "Z";
        } else if (utcDateTime.lastIndexOf("Z") == -1) {
            tmpStr = tmpStr + "Z";
        }
        // No time zone is set, so the literal Z carries no meaning and the default zone applies.
        SimpleDateFormat dateParser = new SimpleDateFormat(dateTimePattern);
        try {
            localDate = dateParser.parse(tmpStr);
        } catch (ParseException e) {
            localDate = new Date(0);
            String msg = e.getClass().getName()+ ": " + e.getMessage();
            System.out.println("Exception in convertUTC: " + msg);
            throw e;
        }
        result.setTime(localDate);
        return result;
    }

    /**
     * Minutes as text to "hh:mm", with a day prefix only at 24 hours or more.
     */
    public static String transformHHMM(String value) {
        return transformHHMM(value, false);
    }

    /**
     * Takes a minute count as a string: 1505 gives "1T 01:05"; with showDay, 65 gives " 0T 01:05";
     * non-numeric text throws NumberFormatException.
     */
    public static String transformHHMM(String value, boolean showDay) {
        String result = "";
        int valueI = Integer.parseInt(value);
        int hrs = valueI / 60;
        int min = valueI % 60;
        if (showDay) {
            // A leading space for day counts below 10 keeps the output aligned in columns.
            if (hrs / 24 < 10) {
                result = " ";
            }
            result = result + String.valueOf(hrs / 24) + "T ";
            hrs %= 24;
        } else {
            if (hrs >= 24) {
                result = String.valueOf(hrs / 24) + "T ";
                hrs %= 24;
            }
        }
        if (hrs < 10) {
            result = result + "0";
        }

        result = result + String.valueOf(hrs) + ":";
        if (min < 10) {
            result = result + "0";
        }
        result = result + String.valueOf(min);
        return result;
    }

    /**
     * Log directory per OS: "/Library/Logs" at the file-system root on macOS, the user home on
     * Windows, and "logs" under the user home elsewhere.
     */
    public static String getLogDir() {
        if (OperatingSystem.isMacOs()) {
            return new StringBuffer(File.separator).append("Library").append(File.separator).append("Logs").toString();
        } else if (OperatingSystem.isWindows()) {
            return new StringBuffer(System.getProperty("user.home")).toString();
        } else {
            return new StringBuffer(System.getProperty("user.home")).append(File.separator).append("logs").toString();
        }
    }

    /**
     * Smallest element; a null or empty array throws, and NaN entries are never chosen because
     * every comparison with NaN is false.
     */
    public static double getMinimum(double[] values) {
        if ((values == null) || (values.length < 1)) {
            throw new IllegalArgumentException("Null or zero length 'values' argument.");
        }

        // Starting at Double.MAX_VALUE lets the first element replace it.
        double min = Double.MAX_VALUE;
        for (int i = 0; i < values.length; i++) {
            if (values[i] < min) {
                min = values[i];
            }
        }

        return min;
    }

    public static double getMaximum(double[] values) {
        if ((values == null) || (values.length < 1)) {
            throw new IllegalArgumentException("Null or zero length 'values' argument.");
        }

        // -Double.MAX_VALUE, since Double.MIN_VALUE is the smallest positive double and would lose
        // to every negative input.
        double max = -Double.MAX_VALUE;
        for (int i = 0; i < values.length; i++) {
            if (values[i] > max) {
                max = values[i];
            }
        }

        return max;
    }

    /**
     * Seconds to "hh:mm:ss": 3725 gives "01:02:05", built from hours, minutes and seconds with
     * separate padding.
     */
    public static String formatTimeHHMMSS(double value) {
        String hhStr, mmStr, ssStr;
        double hh, mm, ss, ss60;
        hh = (int) ((value) / 3600);
        hhStr = "";
        if (hh < 10) {
            hhStr += "0";
        }
        hhStr += String.valueOf((int) (hh));

        // The cast applies to value % 3600 before dividing, so mm keeps a fraction (125 gives
        // 2.083) that only the later int cast removes.
        mm = (int) (value % 3600) / 60.0;
        mmStr = "";
        if (mm < 10) {
            mmStr += "0";
        }
        mmStr += String.valueOf((int) (mm));

        // Whole seconds 0 to 59 as a double; 3725 gives 5.
        ss = (int) (value % 3600) % 60.0;
        // Multiplying by 60 and dividing by 0.6 is the same as multiplying by 100, so the leading
        // digits of the string are the seconds: 5 gives "500.0", padded to "0500.0", then cut to
        // "05".
        ss60 = (ss * 60) / 0.6;
        ssStr = "";
        if (ss < 10) {
            ssStr += "0";
        }
        ssStr += String.valueOf(ss60);

        return hhStr + ":" + mmStr + ":" + ssStr.substring(0, 2);
    }

    /**
     * Seconds to "m:ss" with unpadded minutes: 125 gives "2:05"; the seconds digits come from the
     * same times-100 and two-character cut as formatTimeHHMMSS.
     */
    public static String formatTimeMMSS(double value) {
        double ss, ss60;
        String tmpStr;
        ss = value % 60;
        ss60 = (ss * 60) / 0.6;
        tmpStr = "";
        if (ss < 10) {
            tmpStr += "0";
        }
        tmpStr += String.valueOf(ss60);

        // Integer minutes from value / 60, so 59.9 gives "0:59".
        return String.valueOf((int) (value / 60)) + ":" + tmpStr.substring(0, 2);
    }

    /**
     * Opens the default mail client with a mailto URI holding the encoded subject and body; every
     * failure, including a platform without Desktop support, is only printed.
     */
    public static void sendEmail(String subject, String body, String attachment) {
        try {
            // URLEncoder writes spaces as "+", which mailto does not read as a space, so they
            // become "%20"; the second step turns "%25XX" back into "%XX", so input that was
            // already percent-encoded passes through unchanged.
            subject = URLEncoder.encode(subject, "UTF-8").replace("+", "%20").replaceAll("%25([0-9A-Fa-f]{2})", "%$1");
            body = URLEncoder.encode(body, "UTF-8").replace("+", "%20").replaceAll("%25([0-9A-Fa-f]{2})", "%$1");
            Desktop.getDesktop().mail(new URI("mailto:?subject=" + subject + "&body=" + body));
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
