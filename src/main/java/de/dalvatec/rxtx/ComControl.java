package de.dalvatec.rxtx;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

/**
 * ComControl is a class to control the connection parameter for
 * the serial port used for the data connection between bike 
 * and computer.
 */

public class ComControl extends Thread implements SerialPortEventListener {

	/**
	 * Thread that polls the device and reads exactly recordLength bytes into the caller's byteData
	 * array, which must hold at least that many bytes.
	 */
	private CommPortIdentifier portId;					// means a device which is classified and identified by a port
	
	private int BUFFERSIZE = 1024;							// defines the read buffersize possibly needed for internal storage
	private int recordLength;
	
	private InputStream inputStream;						// Inputstream to get data from the device
	private OutputStream outputStream;					// Outputstream to send data to the device
	
	private byte[] inputBuffer = new byte[BUFFERSIZE];
	private byte[] byteData;											// inputstream data in a byte array if needed  
	
	private volatile int posIndex = 0;											// means the array index
	private SerialPort serialPort;								// specifies the serial port the bike connector is connected to
	private SerialParameters portParams;					// set at time of instantiation
	private volatile boolean open;													// flag if the serial connection is open and running												
	private boolean cont = true;	
	private volatile boolean isDataReceived = false;
	private volatile SerialConnectionException error;			// why run() ended before all data were read
	
	public ComControl(SerialParameters portParams, byte[] byteData, int recordLength) {
		this.portParams = portParams;								// set serial parameters with which the port will be created
		this.recordLength = recordLength;						// number of bytes to be read -> size of byteData
		this.byteData = byteData;
		open = false;														// set just before real open
	}
	
	public void openConnection() throws SerialConnectionException {
		// open stays false until setup completes, so closeConnection ignores a half-opened port;
		// each failure branch below closes the port itself.
		open = false;

		try {
			portId = CommPortIdentifier.getPortIdentifier(portParams.getPortName());		// variable of type CommPortIdentifier is set
																																						// to serial port for device access
		} catch (NoSuchPortException e) {
			throw new SerialConnectionException("SERIALERROR: No such port " + portParams.getPortName());
		}
		
		try {
			// Open the port represented by the CommPortIdentifier object.
			serialPort = (SerialPort) portId.open("de.dalvatec.device.ComControl", 5000);	// obtained from descendant of CommPortIdentifier
		} catch (PortInUseException e) {
			throw new SerialConnectionException("SERIALERROR: Port in use");
		}
				
		// Configure the serial port
		try {
			setConnectionParameters();
		}
		catch (SerialConnectionException e) {
			serialPort.close();
			throw new SerialConnectionException(e.getMessage());
		}
		
		// Set up streams
		try {
			inputStream = serialPort.getInputStream();						// has to be set before the SerialPortEvent is generated,
			outputStream = serialPort.getOutputStream();					// which happens with addEventListener!
		} catch (IOException e) {
			serialPort.close();
			throw new SerialConnectionException("SERIALERROR: Opening i/o streams");
		}

		// Add ourself as event listener for serial port
		try {
			serialPort.addEventListener(this);
		} catch (TooManyListenersException e) {
			serialPort.close();
			throw new SerialConnectionException("SERIALERROR: " + e.getMessage());
		}
		serialPort.notifyOnDataAvailable(true);
	
		// Set serial port timeout to 10 ms -> without timeout setting
	  // read blocks forever, if there are no data available
		try {
			serialPort.enableReceiveTimeout(10);
		} catch (UnsupportedCommOperationException e) {
			serialPort.close();
			throw new SerialConnectionException("SERIALERROR: Setting receive timeout");
		}
		open = true;
	}
	
	public void closeConnection() {
		// Does nothing unless openConnection finished successfully.
		if (!open) {
			return;
		}
		// Remove ourself as a eventListener before closing the connection
		if (serialPort != null) {
			serialPort.notifyOnDataAvailable(false);
			// Remove the listener.
			serialPort.removeEventListener();

			try {
				inputStream.close();
				outputStream.close();
			} catch (IOException e) {
				System.err.println(e);
			}
			serialPort.close();
		}
		serialPort = null;
		open = false;
	}
	

  
  public void setConnectionParameters() throws SerialConnectionException {
		// Save state of parameters before trying a set...
		int oldBaudRate = serialPort.getBaudRate();
		int oldDatabits = serialPort.getDataBits();
		int oldStopbits = serialPort.getStopBits();
		int oldParity   = serialPort.getParity();

		// Set connection parameters, if set fails return parameters to previous state
		try {
			serialPort.setSerialPortParams(portParams.getBaudRate(),portParams.getDatabits(),portParams.getStopbits(),portParams.getParity());
		}
		catch (UnsupportedCommOperationException e) {
			// After an unsupported setting, portParams are overwritten with the port's previous
			// values before the exception is thrown. A flow-control failure below restores
			// nothing.
			portParams.setBaudRate(oldBaudRate); 
			portParams.setDatabits(oldDatabits);
			portParams.setStopbits(oldStopbits);
			portParams.setParity(oldParity);
			throw new SerialConnectionException("SERIALERROR: Port - unsupported serial parameter");
		}

		try {
			serialPort.setFlowControlMode(portParams.getFlowControlIn() |
					portParams.getFlowControlOut());
		}			
		catch (UnsupportedCommOperationException e) {
			throw new SerialConnectionException("SERIALERROR: Port - unsupported flow control");			
		}
	}

	
	public boolean isOpen() {
		return open;
	}
	

	public byte[] getData() {
		return byteData;
	}
	
	public int getPos() {
		return posIndex;
	}
	
	/**
	 * Call before start(); run() reads into whatever buffer is current.
	 */
	public void setBufferSize(int nBytes) {
		BUFFERSIZE = nBytes;
		inputBuffer = new byte[BUFFERSIZE];
	}
	
	// setup the device
	public void run(){
		// run() is intended to be as long active until all data is read
		// therefore run is called with a counter of data to be read
		int n = 0;
		int bufOffset = 0;
		posIndex = 0;
		// init port and set up the device
    try {
    	// open Connection before the loop
    	openConnection();
    	
    	// Ends when the full record is read or after a read error; cont is never reset, so an
    	// instance reads at most once.
    	while (posIndex < recordLength & cont){
    		try {
    			
    			n = 0;
    			bufOffset = 0;

    			// send 216 until the device has answered
    			if (!isDataReceived)
    				sendData(216);
    			// get response if available
    			while ( (n = inputStream.read(inputBuffer,bufOffset,Math.min(inputBuffer.length-bufOffset, recordLength-posIndex-bufOffset))) > 0)
    				bufOffset += n;

    			// were there data for us to read?
    			for (int i = 0; i < bufOffset; i++)
    				byteData[posIndex+i] = inputBuffer[i];

    			posIndex += bufOffset;
    			// An interrupt during this pause ends run() and closes the port without setting
    			// error.
    			sleep(25);

    		} catch (IOException e) {
    			cont = false;
    			e.printStackTrace();
					String msg = e.getClass().getName() + ": " + e.getMessage();
					System.err.println(msg);
    			// Rethrown as SerialConnectionException so the cause is recorded in error below.
    			throw new SerialConnectionException("SERIALREADERROR: I/O exception while reading from serial port");			
    		} 
    	}
    	closeConnection();
    } catch (InterruptedException e){
    	closeConnection();
    	e.printStackTrace();
    } catch (SerialConnectionException x) {
    	// error is set only on connection or read failure; after a complete read or an interrupt
    	// it stays null. Check it after join().
    	error = x;
    	closeConnection();
    	x.printStackTrace();
			String msg = x.getClass().getName() + ": " + x.getMessage();
			System.err.println(msg);
    }
  }
  
  /**
   * marks that data is available at the serial port, so that run() stops
   * writing the initial 0xD8, 216 into the stream
   * size of data available is not considered 
   */
  public void serialEvent(SerialPortEvent event) {
  	// Runs on the serial library's event thread, hence the volatile flag; only DATA_AVAILABLE
  	// changes state.
  	switch (event.getEventType()) {
  		case SerialPortEvent.BI:				// break interrupt
  		case SerialPortEvent.FE:				// framing error
  		case SerialPortEvent.PE:				// parity error
  		case SerialPortEvent.CD:				// carrier detect
  		case SerialPortEvent.CTS:				// clear to send
  		case SerialPortEvent.DSR:				// data set ready
  		case SerialPortEvent.RI:				// ring indicator
  		case SerialPortEvent.OE:				// overrun error
  			break;
  		case SerialPortEvent.DATA_AVAILABLE:
  			if (!isDataReceived) {
  				isDataReceived = true;
  			}
  			break;
  	}
  }
  
  /**
   * sends data to the serial port
   * @param data the data that should be send to the device.
   * @return true if the data was written
   */
  public boolean sendData(int data) {
  	try {
  		// Before openConnection has set up the streams nothing is sent and false is returned.
  		if (outputStream == null) {
  			return false;
  		} else {
  			outputStream.write(data);
  			return true;
  		}
  	} catch (IOException e) {
  		e.printStackTrace();
  		return false;
  	}
  }
  
  public boolean isDataReceived() {
  	return isDataReceived;
  }

  public SerialConnectionException getError() {
  	return error;
  }
	
}
