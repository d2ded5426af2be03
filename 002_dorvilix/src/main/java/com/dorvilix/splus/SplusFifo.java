package com.dorvilix.splus;

/**
 * <P>A named pipe (fifo) used to exchange commands and data with S-PLUS.
 * The fifo operations themselves are performed by native methods.</P>
 */
public class SplusFifo {
	static int count = 0;
	static int processID = -1;
	/**
	 * This is read once at class load; later changes to splus.tmpdir are not seen. With process id
	 * 1234, the third fifo becomes "/tmp/SplusJava.FIFO.1234.3" when the property is unset.
	 */
	static String base_name = System.getProperty("splus.tmpdir", "/tmp") + "/SplusJava.FIFO.";
	private int id = 0;
	private int fd;
	private char mode;
	private String name;

	/**
	 * <p>Creates the fifo with the given name.</p>
	 *
	 * @param filename The name to associate with the fifo.
	 * @return 0 for success, anything else for failure.
	 */

	private native int mkFifo(String filename);

	private native int unlinkFifo(String filename);

	private native int openFifo(String filename, char mode);

	private native int  closeFifo(int fd);

	private native void writeFifo(int fd, String str);

	private native int  readFifo(int fd);

	private native String readFifoString(int fd);

	private native Object readDataResult(int fd);

	private native int getProcessID();
	private native void flushDataReadPipe(int fd);

	
	/** 
	 * <p>Creates a new fifo whose name is built from the process id and a running
	 * counter.</p>
	 */

	public SplusFifo(char mode) {
		// Ids start at 1. Id 0 marks a pipe opened by name rather than created here.
		id = ++count;
		if (processID == -1) {
			// The process id is fetched natively only once and then reused for every later fifo
			// name.
			processID = getProcessID();
		}
		this.name = new String(base_name + String.valueOf(processID) + "." + String.valueOf(id));
		this.mode = mode;

		// A creation failure is only printed, and the object is still constructed with this name.
		if (this.mkFifo(this.name) != 0) {
			System.out.println("\nError: Couldn't create fifo " + this.name + "\n");
		}
	}

	public SplusFifo(String name, char mode){
		this.id = 0; // this pipe is not created by Java
		this.name = new String(name);
		this.mode = mode;
	}

	public String getName() {
		return this.name;
	}

	public void open() {
		// A failed open leaves fd at -1, which later reads and writes then pass to the native
		// calls.
		this.fd = openFifo(this.name, this.mode);

		if (this.fd == -1) {
			System.out.println("\nError: Couldn't open fifo " + this.name + "for mode (" + this.mode + ")\n");
		}
	}

	public void close(){
		if (closeFifo(this.fd) == -1) {
			System.out.println("\nError: Couldn't close fifo " + this.name + "in mode (" + this.mode + ")\n");
		}
	}

	public int read() {
		// Only 'r' permits reads and only 'w' permits writes. Any other mode character rejects
		// both.
		if (this.mode == 'r')
			return readFifo(this.fd);

		System.out.println("\nError: Attempt to read from write-pipe: " + this.name + "\n");
		return -1;
	}

	public String readString() {
		if (this.mode == 'r')
			return readFifoString(this.fd);

		System.out.println("\nError: Attempt to read from write-pipe: " + this.name + "\n");
		return "";
	}

	public void write(String str) {
		if(this.mode == 'w')
			writeFifo(this.fd, str);
		else
			System.out.println("\nError: Attempt to write to read-pipe: " + this.name + "\n");
	}
	public SplusDataResult readData() {
		if(this.mode == 'r'){
			Object dataResult = readDataResult(this.fd);
			// The cast throws ClassCastException if the native call returns anything other than a
			// SplusDataResult.
			return (SplusDataResult) dataResult;
		}
		else{
			System.out.println("\nError: Attempt to read from write-pipe: " + this.name + "\n");
			return null;
		}
	}
	
	public void flushDataChan() {
		if (this.mode == 'r') {
			flushDataReadPipe(this.fd);
		} else {
			System.out.println("\nError: Attempt to flush from write-pipe: " + this.name + "\n");
		}
	}

	@Override
	protected void finalize() {
		// The named pipe is removed on finalization, but only if it was created here.
		if (this.id != 0)
			unlink();
	}

	public void unlink() {
		if (unlinkFifo(this.name) != 0) {
			System.out.println("\nError: Couldn't unlink " + this.name + "\n");
		}
	}
}
