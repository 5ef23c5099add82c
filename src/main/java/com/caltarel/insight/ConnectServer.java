package com.caltarel.insight;

import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's side of the link to the camera box, on PORT: TCP for a Stable link (type 0), UDP for
 * a Quick one (type 1). Commands go as text lines (LINK, SIZE w h, CAMERA c a, STOP); the box
 * answers with JPEG frames, each behind its 4-byte length on TCP, one a datagram on UDP.
 * All network work runs on one sender thread, in call order, so the UI thread never waits on it.
 */
public class ConnectServer {
	private static final String TAG = "ConnectServer";
	public static final int PORT = 8600;
	private static final ConnectServer mConnectServer = new ConnectServer();
	private final ExecutorService mSender = Executors.newSingleThreadExecutor();
	// Touched on the sender thread only.
	private Socket mTcp;
	private DatagramSocket mUdp;
	private int mWidth, mHeight;

	public static ConnectServer getInstance() {
		return mConnectServer;
	}

	/**
	 * Replaces any earlier link with a new one to ip; each frame received goes to receiver.
	 * The size last asked is sent as soon as the link opens.
	 */
	void open(final String ip, final int type, final VideoService receiver) {
		mSender.execute(new Runnable() {
			@Override
			public void run() {
				closeLink();
				try {
					InetAddress addr = InetAddress.getByName(ip);
					if (type == 0) {
						final Socket s = new Socket(addr, PORT);
						mTcp = s;
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									DataInputStream in = new DataInputStream(s.getInputStream());
									while (true) {
										byte[] frame = new byte[in.readInt()];
										in.readFully(frame);
										receiver.onFrame(frame);
									}
								} catch (IOException e) {
									Log.d(TAG, "tcp link ended " + e.toString());
								}
							}
						}).start();
					} else {
						final DatagramSocket s = new DatagramSocket();
						s.connect(addr, PORT);
						mUdp = s;
						new Thread(new Runnable() {
							@Override
							public void run() {
								DatagramPacket p = new DatagramPacket(new byte[65536], 65536);
								try {
									while (true) {
										s.receive(p);
										receiver.onFrame(Arrays.copyOf(p.getData(), p.getLength()));
									}
								} catch (IOException e) {
									Log.d(TAG, "udp link ended " + e.toString());
								}
							}
						}).start();
					}
					send("LINK");
					if (mWidth != 0) {
						send("SIZE " + mWidth + " " + mHeight);
					}
				} catch (IOException e) {
					Log.e(TAG, "link to " + ip + " got exception " + e.toString());
				}
			}
		});
	}

	void close() {
		mSender.execute(new Runnable() {
			@Override
			public void run() {
				closeLink();
			}
		});
	}

	/**
	 * Kept for the next link, and sent now if one is open.
	 */
	void set_size(final int w, final int h) {
		mSender.execute(new Runnable() {
			@Override
			public void run() {
				mWidth = w;
				mHeight = h;
				send("SIZE " + w + " " + h);
			}
		});
	}

	public void set_camera(final int camera, final int angle) {
		mSender.execute(new Runnable() {
			@Override
			public void run() {
				send("CAMERA " + camera + " " + angle);
			}
		});
	}

	private void closeLink() {
		send("STOP");
		try {
			if (mTcp != null) {
				mTcp.close();
			}
			if (mUdp != null) {
				mUdp.close();
			}
		} catch (IOException e) {
			Log.d(TAG, "close got exception " + e.toString());
		}
		mTcp = null;
		mUdp = null;
	}

	/**
	 * Does nothing when no link is open.
	 */
	private void send(String command) {
		byte[] line = (command + "\n").getBytes();
		try {
			if (mTcp != null) {
				mTcp.getOutputStream().write(line);
			} else if (mUdp != null) {
				mUdp.send(new DatagramPacket(line, line.length));
			}
		} catch (IOException e) {
			Log.d(TAG, "send " + command + " got exception " + e.toString());
		}
	}
}
