package com.fentenix.service.debug;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.fentenix.apppaysystem.DataUtils;
import com.fentenix.service.logs.SafeStringQueue;
import com.fentenix.service.logs.StatisticsUpload;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Writes log lines to the current block file of its config on its own thread, and sends that file
 * through StatisticsUpload. While a send is on, lines wait in the queue; a file sent (or found
 * empty) is deleted.
 */
public class FileTracer implements Handler.Callback {
	private final FileTracerConfig config;
	private final SafeStringQueue queue = new SafeStringQueue();
	private final char[] chars = new char[4096];
	private HandlerThread thread;
	private Handler handler;
	private File sendingFile = null;
	private boolean sendAgain = false;

	private final Runnable sendTask = new Runnable() {
		@Override
		public void run() {
			send();
		}
	};

	public FileTracer(FileTracerConfig config) {
		this.config = config;
		getHandler().post(new CleanupTask(this));
	}

	public FileTracerConfig getConfig() {
		return config;
	}

	public void trace(final String line) {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				queue.addToBuffer(line);
				if (sendingFile == null) {
					flush();
				}
			}
		});
	}

	public void sendStatisticsLog(long delay) {
		Handler h = getHandler();
		h.removeCallbacks(sendTask);
		h.postDelayed(sendTask, delay);
	}

	private synchronized Handler getHandler() {
		if (thread == null || !thread.isAlive()) {
			thread = new HandlerThread("paysdk.statistics.Tracer");
			thread.start();
			handler = new Handler(thread.getLooper(), this);
		}
		return handler;
	}

	private void send() {
		if (sendingFile != null) {
			sendAgain = true;
			return;
		}
		flush();
		sendingFile = config.getCurrFile();
		StatisticsUpload.send(StatisticsUpload.DEBUG_SERVER, handler);
	}

	private void flush() {
		if (queue.getBufferSize() == 0) {
			return;
		}
		Writer writer = null;
		try {
			writer = new FileWriter(config.getCurrFile(), true);
			queue.writeAndFlush(writer, chars);
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			DataUtils.closeDataObject(writer);
		}
		queue.clear();
	}

	/**
	 * The upload's answer: 1026 sent or nothing to send, 1027 failed (the file stays for the next
	 * send).
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what != 1026 && msg.what != 1027) {
			return false;
		}
		if (msg.what == 1026 && sendingFile != null) {
			sendingFile.delete();
		}
		sendingFile = null;
		flush();
		if (sendAgain) {
			sendAgain = false;
			send();
		}
		return true;
	}
}
