/*
 * Fills a caller-supplied byte array with a cycle computer's raw data, from a serial port or from
 * a file, on its own thread, then reports the result as an event. run() calls readCCDevice, which
 * picks the source by testing whether the file name starts with this platform's serial port
 * prefix. A serial read polls a ComControl reader thread while a ShowProgressMonitor runs its
 * dialog on a second thread. Any read failure is shown in an error dialog and becomes the event's
 * command string, and the event is fired on the event dispatch thread in both cases.
 */
package de.dalvatec.rxtx;

import de.dalvatec.device.CCDevice;
import de.dalvatec.device.CCDeviceManager;
import de.dalvatec.device.NoCCDeviceException;
import de.dalvatec.event.BxpCdmEvent;
import de.dalvatec.event.BxpCdmEventService;
import de.dalvatec.resource.Localizer;
import de.dalvatec.ui.CreateMessages;
import de.dalvatec.util.Trace;

import java.awt.Component;
import java.awt.EventQueue;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

public class ReadCCDevice extends Thread {
	
	private int rawDataSize;
	private Component comp;
	private boolean cont = true;
	private byte[] byteData;
	private String ccDevName;
	private HashMap<String, CCDevice> ccDeviceList = CCDeviceManager.getCCDeviceList();
	private CCDevice ccDevice;
	private String fileName;
	private static Localizer local;
	private Locale loc;

	public ReadCCDevice(Component comp, String ccDevName, String fileName, byte[] byteData, 
			Locale loc) throws Exception {
		super("ReadCCDevice");
		// ccDevName must be a key of the device list, because the next lines read rawDataSize from
		// the device; that size fixes how many bytes go into byteData, so the array must hold at
		// least that many.
		this.ccDevice = this.ccDeviceList.get(ccDevName);
		this.local = new Localizer(loc);
		this.byteData = byteData;
		this.rawDataSize = this.ccDevice.getRawDataSize();
		this.comp = comp;
		this.ccDevName = ccDevName;
		this.fileName = fileName;
		this.loc = loc;
	}
	
	public void readCCDevice() throws Exception {
		// Read the Device
		String osName = System.getProperties().getProperty("os.name").toLowerCase();
		String serialPortPrefix;
		// For example, on Windows "COM3" counts as a serial port, and on Linux "/dev/ttyS0" does
		// because it starts with "/dev/tty"; on a Mac any path under "/dev/" does.
		if (osName.startsWith("windows"))
			serialPortPrefix = "COM";
		else if (osName.startsWith("solaris") | osName.startsWith("sunos"))
			serialPortPrefix = "/dev/term/";
		else if (osName.startsWith("mac"))
			serialPortPrefix = "/dev/";
		else
			// Linux and all other ...
			serialPortPrefix = "/dev/tty";
		
		// Only device names starting with HAC or CM4 are read; any other name falls through to the
		// NoCCDeviceException below.
		if (this.ccDevName.startsWith("HAC") | this.ccDevName.startsWith("CM4")) {
			// Type 1003 is used for the serial branch and 1004 for the file branch; the command
			// stays "OK" unless an exception replaces it.
			int bXpCdmEventType = 1004;
			String bXpCdmEventCmd = "OK";
			try {
				if (this.fileName.startsWith(serialPortPrefix)) {
					bXpCdmEventType = 1003;
					readCicloDeviceFromSerialPort();
				} else {
					bXpCdmEventType = 1004;
					readCicloDeviceFromFile();
				}
			} catch(Exception e) {
				// The prefixed messages thrown by the serial reader, such as "USERCANCEL: ...",
				// are cut down to the bare prefix, and other messages pass through whole.
				if (e.getMessage().startsWith("SERIALERROR")) {
					bXpCdmEventCmd = "SERIALERROR";
				} else if (e.getMessage().startsWith("SERIALREADERROR")) {
					bXpCdmEventCmd = "SERIALREADERROR";
				} else if (e.getMessage().startsWith("USERCANCEL")) {
					bXpCdmEventCmd = "USERCANCEL";
				} else {
					bXpCdmEventCmd = e.getMessage();
				}
				
				CreateMessages.createErrorMessage(this.comp, this.local.getBundleStr("serialPortError"), 
						e.getMessage());
			}
			final BxpCdmEvent event = new BxpCdmEvent(this.comp, bXpCdmEventType, this, 
					bXpCdmEventCmd);
			// the listeners fill tables and show dialogs: on the event dispatch thread
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					BxpCdmEventService.getEventService().fireBxpCdmEvent(event);
				}
			});
			return;
		}
		
		// There is no device configured to handle.
		String msg = "DEVICEERROR: Unknow CycleComputer device."+"\n";
		System.err.println(msg);
		throw new NoCCDeviceException("DEVICEERROR: Unknown CycleComputer Device.");
	}

	/**
	 * Starts the port reader and busy-polls it without sleeping, first until the port opens and
	 * then until its position reaches rawDataSize.
	 */
	private void readCicloDeviceFromSerialPort() throws Exception {
		int pos = 0;
		String doneOld = null;

		NumberFormat nf = NumberFormat.getPercentInstance(this.loc);

		ComControl portReader = new ComControl(ccDevice.getPortParams(this.fileName), this.byteData, 
				this.rawDataSize);
		portReader.start();

		long startPortOpen = System.currentTimeMillis();
		while (! portReader.isOpen()) {
			if (portReader.getError() != null)
				throw portReader.getError();
			// After 5000 ms without an open port, the reader is interrupted and joined, so its
			// thread has ended before the timeout is reported.
			if (System.currentTimeMillis() - startPortOpen > 5000L) {
				portReader.interrupt();
				try {
					portReader.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
					String msg = e.getClass().getName() + ": " + e.getMessage();
					System.err.println(msg);
				}
				throw new NoCCDeviceException("SERIALERROR: Timeout open serial port.");
			}
		}

		// The port is open, now we can create the ShowProgressMonitor 
		int traceEntry = Trace.entry(1, "ReadCCDevice.readCicloDeviceFromSerialPort()", "");
		Trace.out(2, traceEntry, "Port open & before create ShowProgressMonitor");
		ShowProgressMonitor spProgMon = new ShowProgressMonitor(this.comp,
				this.local.getBundleStr("spMonMsg1") + " " + this.fileName,
				this.local.getBundleStr("spMonMsg2"), 0, this.rawDataSize);
		Trace.out(2, traceEntry, "after create ShowProgressMonitor");
		Thread monitorThread = new Thread(spProgMon);
		monitorThread.start();
		Trace.out(2, traceEntry, "after start ShowProgressMonitor thread");

		// On every way out of this loop, progress is set to rawDataSize, which makes the dialog
		// close itself, and the monitor thread is interrupted so that its sleep loop ends.
		while ((pos = portReader.getPos()) < this.rawDataSize) {
			if (portReader.getError() != null) {
				spProgMon.setProgress(this.rawDataSize);
				monitorThread.interrupt();
				Trace.exit(traceEntry);
				throw portReader.getError();
			}
			if (spProgMon.isCanceled()) {
				spProgMon.setProgress(this.rawDataSize);
				monitorThread.interrupt();
				portReader.interrupt();
				Trace.exit(traceEntry);
				throw new NoCCDeviceException("USERCANCEL: Reading form serial port is canceld by the user.");
			}
			// For example, pos 512 of 2048 formats as "25%" in an English locale; the dialog is
			// updated only when that text changes and the reader reports data, so there is at most
			// one update per whole percent.
			String done = nf.format((float)pos / this.rawDataSize);
			if (! done.equals(doneOld) & portReader.isDataReceived()) {
				System.out.println(done);
				spProgMon.setProgress(pos);
				spProgMon.setNote((String.format("               %1$,5d Bytes  ", pos) + done));
				doneOld = done;
			}
		}

		spProgMon.setProgress(this.rawDataSize);
		monitorThread.interrupt();
		portReader.interrupt();
		Trace.exit(traceEntry);

		// Both threads are joined, so neither is still running when the caller fires the event.
		try {
			monitorThread.join();
			portReader.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
			String msg = e.getClass().getName() + ": " + e.getMessage();
			System.err.println(msg);
		}

	}

	/**
	 * Reads exactly rawDataSize bytes, through a buffer of that size; a shorter file raises
	 * "Unexpected end of file", and any bytes past that size are ignored.
	 */
	private void readCicloDeviceFromFile() throws Exception {
		try {
			BufferedInputStream buffInStream =
				new BufferedInputStream(new FileInputStream(new File(this.fileName)), this.rawDataSize);
			for(int i = 0; i < this.rawDataSize; i++) {
				int b = buffInStream.read();
				if (b == -1) {
					buffInStream.close();
					throw new IOException("Unexpected end of file: " + this.fileName);
				}
				this.byteData[i] = (byte)b;
			}
			buffInStream.close();
		} catch(IOException ex) {
			throw ex;
		} catch(NullPointerException e) {
			throw e;
		}
	}

	@Override
	public void run()
	{
		try
		{
			// Read failures are already reported through the event; a NoCCDeviceException for an
			// unknown device ends the thread here.
			readCCDevice();
		}
		catch(Exception e) {}
	}
}
