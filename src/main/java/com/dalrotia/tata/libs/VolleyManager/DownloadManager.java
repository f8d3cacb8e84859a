/*
 * Downloads a URL over URLConnection, either to a file with progress reported through a
 * ResponseHandler, or as a plain blocking copy into memory or a cache file. The handler variants
 * call onContented once the headers arrive and stop if it returns false. They check isStop before
 * each write and call onArriveSlice after each non-empty read. onReceive is called only when not
 * stopped and the byte count has reached the reported size. Errors go to onError, and the streams
 * are closed in finally. Every method blocks the calling thread.
 */
package com.dalrotia.tata.libs.VolleyManager;

import com.dalrotia.tata.libs.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadManager {

	public DownloadManager() {
	}

	/**
	 * When the server sends no length, getContentLength gives -1, so complete >= fileSize holds
	 * and onReceive fires. Example: a 25,000-byte body read in full 10,240-byte buffers gives
	 * slices ending at 10,240, 20,480 and 25,000, so count is 3 and onReceive gets "25000".
	 */
	public void Download(String urlFile, String saveAs,
			ResponseHandler DownloadStatus) {
		InputStream in = null;
		FileOutputStream out = null;
		try {
			int fileSize;
			URL url = new URL(urlFile);
			URLConnection cn = url.openConnection();
			cn.setConnectTimeout(10000);
			cn.connect();
			in = cn.getInputStream();
			fileSize = cn.getContentLength();
			String fileType = cn.getContentType();
			long lastModified = cn.getLastModified();

			if (!DownloadStatus.onContented(this, fileType, fileSize,
					lastModified)) {
				DownloadStatus.onStop(this);
				return;
			}

			out = new FileOutputStream(new File(saveAs));

			byte[] bytes = new byte[1024 * 10];
			int c;
			int complete = 0;
			int count = 0;
			// read returns -1 only at end of stream; zero-length reads are skipped and not counted
			// as slices.
			while ((c = in.read(bytes)) >= 0) {
				// The stop check comes before the write, so the chunk just read is discarded once
				// a stop is requested.
				if (DownloadStatus.isStop()) {
					DownloadStatus.onStop(this);
					break;
				}
				if (c != 0) {
					out.write(bytes, 0, c);
					complete += c;
					count++;
					DownloadStatus.onArriveSlice(this, fileSize, count,
							complete, bytes, c);
				}
			}
			if (!DownloadStatus.isStop() && complete >= fileSize) {
				DownloadStatus.onReceive(this, String.valueOf(fileSize));
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			DownloadStatus.onError(this, e);
		} catch (IOException e) {
			e.printStackTrace();
			DownloadStatus.onError(this, e);
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * 
	 * @param urlFile
	 * @param saveAs
	 * @param useBreakpoint
	 *            use Breakpoint supper
	 * @param DownloadStatus
	 */
	public void Download(String urlFile, String saveAs,
			boolean useBreakpoint, ResponseHandler DownloadStatus) {
		InputStream in = null;
		FileOutputStream out = null;
		int complete = 0;
		try {
			URL url = new URL(urlFile);
			URLConnection cn = url.openConnection();
			cn.setConnectTimeout(10000);
			
			File f=new File(saveAs);
			
			// To resume, the length of an existing non-empty file becomes the start offset, cast
			// to int, and a Range header asks for the bytes from that offset to the end.
			if (useBreakpoint&& f.exists()
					&& f.length() > 0) {
				complete = (int)f.length();
				Utility.println("Breakpoint start index:" + complete);
				cn.setRequestProperty("RANGE", "bytes=" + complete + "-");
			}

			cn.connect();
			in = cn.getInputStream();
			// A response without Content-Range carries the whole body, so the download starts over.
			if (complete > 0 && cn.getHeaderField("Content-Range") == null) {
				complete = 0;
			}

			int fileSize = cn.getContentLength();
			// The content length of a partial response covers only the remainder, so the offset is
			// added back. Example: 4,000 bytes on disk and 6,000 returned gives fileSize 10,000,
			// and complete starts at 4,000.
			fileSize = fileSize + complete;
			String fileType = cn.getContentType();
			long lastModified = cn.getLastModified();

			if (!DownloadStatus.onContented(this, fileType, fileSize,
					lastModified)) {
				DownloadStatus.onStop(this);
				return;
			}

			// Appends only when resuming; otherwise the file is truncated and written from byte
			// zero.
			out = new FileOutputStream(f, complete > 0);

			byte[] bytes = new byte[1024 * 10];
			int c;

			int count = 0;
			Utility.println("file totalSize:" + fileSize);
			while ((c = in.read(bytes)) >= 0) {
				if (DownloadStatus.isStop()) {
					DownloadStatus.onStop(this);
					// The partial file stays on disk, so a later call with useBreakpoint resumes
					// from its length.
					Utility.println("Breakpoint at completedSize=" + complete);
					break;
				}
				if (c != 0) {
					out.write(bytes, 0, c);
					complete += c;
					count++;
					DownloadStatus.onArriveSlice(this, fileSize, count,
							complete, bytes, c);
					
				}
			}
			if (!DownloadStatus.isStop() && complete >= fileSize) {
				DownloadStatus.onReceive(this, String.valueOf(fileSize));
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			DownloadStatus.onError(this, e);
		} catch (IOException e) {
			e.printStackTrace();
			DownloadStatus.onError(this, e);
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the whole body into memory in 2 KB reads. Returns null on a malformed URL or any I/O
	 * error.
	 */
	public static byte[] Download(String urlFile) {
		InputStream in = null;
		ByteArrayOutputStream out = null;
		try {
			URL url = new URL(urlFile);
			URLConnection cn = url.openConnection();
			cn.setConnectTimeout(10000);
			cn.connect();
			in = cn.getInputStream();
			cn.getContentLength();

			byte[] bytes = new byte[1024 * 2];
			int c;
			out = new ByteArrayOutputStream();
			while ((c = in.read(bytes)) >= 0) {
				if (c != 0) {
					out.write(bytes, 0, c);
				}
			}
			out.close();
			in.close();

		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return out.toByteArray();
	}

	/**
	 * Copies the body into cacheFile. Returns true on success, and false on a malformed URL or I/O
	 * error.
	 */
	public static boolean Download(String urlFile,String cacheFile) {
		InputStream in = null;
		OutputStream out = null;
		try {
			URL url = new URL(urlFile);
			URLConnection cn = url.openConnection();
			cn.setConnectTimeout(10000);
			cn.connect();
			in = cn.getInputStream();
			cn.getContentLength();
			byte[] bytes = new byte[1024 * 2];
			int c;
			File file=new File(cacheFile);
			// createNewFile does nothing if the file exists; FileOutputStream then truncates it.
			file.createNewFile();
			out=new FileOutputStream(file);
			while ((c = in.read(bytes)) >= 0) {
				if (c != 0) {
					out.write(bytes, 0, c);
				}
			}
			out.close();
			in.close();

		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return true;
	}

}
