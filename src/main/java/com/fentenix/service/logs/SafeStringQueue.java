/*
 * Concurrent queue of log strings that keeps a running character total beside them, then copies
 * them through a caller-supplied char buffer into a Writer. The queue and the total are updated in
 * two separate steps, not as one atomic unit.
 */
package com.fentenix.service.logs;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class SafeStringQueue implements Iterable<String> {
	private ConcurrentLinkedQueue<String> bufferQueue = null;

	private AtomicInteger bufferSize = null;

	public SafeStringQueue() {
		super();
		this.bufferQueue = new ConcurrentLinkedQueue<String>();
		this.bufferSize = new AtomicInteger(0);
	}

	/**
	 * Returns the new total in chars across all queued messages. A null message throws at length()
	 * before anything is queued.
	 */
	public int addToBuffer(String message) {
		int size = message.length();
		bufferQueue.add(message);
		return bufferSize.addAndGet(size);
	}

	/**
	 * 清理缓存队列
	 */
	public void clear() {
		bufferQueue.clear();
		bufferSize.set(0);
	}

	public int getBufferSize() {
		return bufferSize.get();
	}

	@Override
	public Iterator<String> iterator() {
		return bufferQueue.iterator();
	}

	/**
	 * 
	 * @param writer
	 * @param chars
	 * @throws IOException
	 */
	public void writeAndFlush(Writer writer, char[] chars) throws IOException {
		// 参数检测
		if (writer == null || chars == null || chars.length == 0) {
			return;
		}
		// 缓冲区大小
		final int cLength = chars.length;
		// Fills the buffer across string boundaries and writes it each time it is full, so a large
		// queue never needs one joined String.
		try {
			int i = 0;
			int count = cLength;
			Iterator<String> iterator = iterator();
			while (iterator.hasNext()) {
				String str = iterator.next();
				int sLength = str.length();
				int sIndex = 0;
				while (sLength > 0) {
					// 直接使用char[]合并日志数据
					int copyLength = (count > sLength ? sLength : count);
					str.getChars(sIndex, sIndex + copyLength, chars, i);
					count -= copyLength;
					i += copyLength;
					sLength -= copyLength;
					sIndex += copyLength;
					if (count == 0) {
						writer.write(chars, 0, cLength);
						i = 0;
						count = cLength;
					}
				}
			}
			// 文件写入
			if (i > 0) {
				writer.write(chars, 0, i);
			}
			writer.flush();
		} catch (Exception ex) {
			// Any write error is printed and swallowed, so the IOException in the signature never
			// reaches callers. The queue is left as it was either way.
			ex.printStackTrace();
		}
	}
}
