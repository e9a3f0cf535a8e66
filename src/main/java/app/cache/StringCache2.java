package app.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.os.StatFs;
import android.util.Base64;
import android.util.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;

import util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A cache that uses an internal memory-based cache ({@link MemoryCache}) and an
 * external disk-based cache ({@link DiskLruCache}) to store Strings.
 * 
 * The cache configuration parameters are defined by a {@link CacheConfig}.
 * 
 */
public class StringCache2
{

	// Members

	private CacheConfig config;
	private DiskLruCache diskCache;
	private LruCache<String, String> memoryCache;
	private final Object lock = new Object();
	private boolean initializing = true;

	// Constructors

	public StringCache2(CacheConfig config)
	{
		this.applyConfig(config);
	}

	// Utility

	private static String toHex(byte[] byteData)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < byteData.length; i++)
		{
			String hex = Integer.toHexString(0xff & byteData[i]);
			if (hex.length() == 1)
			{
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	public static File stringCacheDir(Context context)
	{
		File file = context.getCacheDir();
		if (file != null)
			return new File(file, "StringCache");
		else return null;
	}

	public static long availableSpace(File aFile)
	{
		if (supportsUsableSpace())
		{
			return aFile.getUsableSpace();
		}
		else
		{
			StatFs stats = new StatFs(aFile.getPath());
			// Free space is block size times available blocks; both are cast to long first so the
			// product cannot overflow int.
			return (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
		}
	}

	public static boolean supportsUsableSpace()
	{
		return true;
	}

	public static String md5(String input)
	{
		String checksum = null;
		try
		{
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			// Uses the platform default charset, so the same key can hash differently under a
			// different default.
			digest.update(input.getBytes());
			byte messageDigest[] = digest.digest();
			checksum = toHex(messageDigest);
		}
		catch (NoSuchAlgorithmException e)
		{
			// Fallback key is the decimal String.hashCode, which is shorter than a hex digest and
			// can collide.
			checksum = String.valueOf(input.hashCode());
		}
		return checksum;
	}

	// Configuration

	public static class CacheConfig
	{
		public int memCacheSize = 1024 * 1024; // 1MB

		public int diskCacheSize = 5 * 1024 * 1024; // 5MB

		private boolean countByEntry = false;

		public boolean memoryCacheEnabled = true;

		public boolean diskCacheEnabled = true;

		public boolean loadOnDemand = false;

		public boolean initDiskOnCreate = false;

		public File cacheDir;

		// Constructors
		public CacheConfig(File cacheDir)
		{
			this.cacheDir = cacheDir;
		}

		private static int getMemoryClass(Context context)
		{
			ActivityManager mgr = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
			return mgr.getMemoryClass();
		}

		/**
		 * <p>
		 * Sets the memory cache size based on a percentage of the max available
		 * VM memory.
		 * </p>
		 * 
		 * <p>
		 * Eg. setting percent to 0.1 would set the memory cache to one tenth of
		 * the available memory.
		 * </p>
		 * 
		 * <p>
		 * Throws {@link IllegalArgumentException} if percent is &lt; 0.05 or >
		 * .8.
		 * </p>
		 * 
		 * @param percent
		 *            Percent of available app memory to use to size memory
		 *            cache
		 */
		public void setMemCacheSizePercent(Context context, float percent)
		{
			if (percent < 0.05f || percent > 0.8f)
			{
				throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
						+ "between 0.05 and 0.8 (inclusive)");
			}

			// Memory class is in megabytes, so 0.1 of a 64 MB class rounds to 6710886 bytes; the
			// cap below cuts that to 2097152.
			this.memCacheSize = Math.round(percent * getMemoryClass(context) * 1024 * 1024);

			// size limit
			if (this.memCacheSize > 2 * 1024 * 1024)
			{
				this.memCacheSize = 2 * 1024 * 1024;
			}
			Logger.debug("memCacheSize=" + memCacheSize);
		}

		public boolean isCountByEntry()
		{
			return countByEntry;
		}

	} // CacheConfig

	private void applyConfig(CacheConfig config)
	{
		this.config = config;

		if (config.memoryCacheEnabled)
		{
			Logger.debug("Memory cache created (size = " + config.memCacheSize + ")");

			// override to calculate byte sizes
			memoryCache = new LruCache<String, String>(config.memCacheSize) {
				@Override
				protected int sizeOf(String key, String value)
				{
					// When counting by entry, every value weighs 1, so memCacheSize becomes an
					// entry count rather than a byte count.
					if (getConfig(StringCache2.this).isCountByEntry())
					{
						return 1;
					}
					else
					{
						return value != null ? value.getBytes().length : 0;
					}
				}
			};
		}

		// Without this, initDiskCache must be called explicitly, or getFromDisk waits
		// indefinitely.
		if (config.initDiskOnCreate == true)
		{
			initDiskCache();
		}
	}
	
	// Gives the anonymous memory cache access to the private config
	static CacheConfig getConfig(StringCache2 instance)
	{
		return instance.config;
	}

	/**
	 * Used to read the input stream as a string
	 * 
	 * @param inputStream
	 *            stream to read, closed afterwards
	 * @return String
	 */
	private String readStream(InputStream inputStream)
	{
		if (inputStream == null)
		{
			return null;
		}
		String result = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		try
		{
			byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int length;
			// Reads until read() returns 0 or -1; bytes become a String in the default charset.
			// The stream is always closed.
			while ((length = inputStream.read(buffer)) > 0)
			{
				byteArrayOutputStream.write(buffer, 0, length);
			}
			result = byteArrayOutputStream.toString();
		}
		catch (Exception e)
		{
			result = null;
			Logger.error("inputStream2String - " + e);
		}
		finally
		{
			try
			{
				if (inputStream != null)
					inputStream.close();
				if (byteArrayOutputStream != null)
					byteArrayOutputStream.close();
			}
			catch (Exception e)
			{
				Logger.error("inputStream2String - " + e);
			}
		}
		return result;
	}

	private static boolean isExpired(String expiration)
	{
		boolean expired = true;

		Long exp = null;
		try
		{
			exp = Long.valueOf(expiration);

			long diff = exp - System.currentTimeMillis();

			// A timestamp equal to now still counts as valid; a non-numeric stamp counts as
			// expired.
			expired = (diff >= 0) ? false : true;
		}
		catch (NumberFormatException e)
		{
			if (Logger.enabled)
			{
				Logger.errorTag("StringCache", e.getMessage());
			}
		}
		return expired;
	}

	/**
	 * Add value to caches
	 */
	public void put(String key, String value)
	{
		if ((key == null) || (value == null))
		{
			return;
		}
		String encodeData = null;
		// A space at index 0 is not a separator, so such a value is decoded whole. "expiry
		// payload" splits into two parts and only the payload is decoded.
		if (value.indexOf(" ") > 0)
		{
			String[] values = value.split(" ");
			if (values.length != 2)
			{
				// Values with more than one separator are dropped from both caches.
				return;
			}
			encodeData = new String(Base64.decode(values[1], Base64.DEFAULT));
		}
		else
		{
			encodeData = new String(Base64.decode(value, Base64.DEFAULT));
		}
		// Add to memory cache
		if (memoryCache != null)
		{
			// Memory holds the decoded text under the raw key with no expiry check on later reads;
			// disk holds the original value under the MD5 of the key.
			memoryCache.put(key, encodeData);
			Logger.debug("addStringToCache memory cache size = " + memoryCache.size());
		}
		// Also add to disk cache
		synchronized (lock)
		{
			if (diskCache != null)
			{
				key = md5(key);

				OutputStream out = null;
				try
				{
					byte[] bytesData = value.getBytes();
					DiskLruCache.Editor editor = diskCache.edit(key);
					// A null editor leaves the disk entry unwritten, with no error logged.
					if (editor != null)
					{
						out = editor.newOutputStream(0);
						out.write(bytesData);
						editor.commit();
						out.close();
						diskCache.flush();
					}
				}
				catch (IOException e)
				{
					Logger.error("addStringToCache - " + e.toString());
				}
				catch (Exception e)
				{
					Logger.error("addStringToCache - " + e.toString());
				}
				finally
				{
					try
					{
						if (out != null)
						{
							out.close();
						}
					}
					catch (Exception e)
					{
						Logger.error(e.toString());
					}
				}
			}
		}
	}

	/**
	 * Attempt to retrieve the requested value from caches
	 */
	public String get(String key)
	{
		String entry = getFromMemory(key);
		if (entry == null)
		{
			// On a memory miss the disk value is checked for expiry, decoded and promoted into
			// memory under the raw key.
			String data = getFromDisk(key);
			if (data != null)
			{
				if (data.indexOf(" ") > 0)
				{
					String[] values = data.split(" ");
					if (values.length != 2)
					{
						return null;
					}
					if (isExpired(values[0]))
					{
						return null;
					}
					data = values[1];
				}
				entry = data;
				try
				{
					entry = new String(Base64.decode(entry, Base64.DEFAULT));
					if (memoryCache != null)
					{
						memoryCache.put(key, entry);
					}
				}
				catch (Exception e)
				{
					// If decoding fails, the undecoded disk data is returned and nothing is added
					// to memory.
					Logger.logStackTrace(e);
				}
			}
		}
		return entry;
	}

	/**
	 * Get the value from the disk cache (hashes the key)
	 */
	public String getFromDisk(String key)
	{
		// Hashed the same way as in put, so both methods address the same disk entry.
		key = md5(key);
		synchronized (lock)
		{
			// Wait until the disk cache has been initialised
			while (initializing)
			{
				try
				{
					lock.wait();
				}
				catch (Exception e)
				{
					Logger.error(e.toString());
				}
			}
			if (diskCache != null)
			{
				InputStream inStream = null;
				try
				{
					DiskLruCache.Snapshot snapshot = diskCache.get(key);

					if (snapshot == null)
					{
						return null;
					}

					inStream = snapshot.getInputStream(0);
					return readStream(inStream);
				}

				catch (Exception e)
				{
					Logger.error("getStringFromDiskCache - " + e.toString());
					return null;
				}
				finally
				{
					if (inStream != null)
					{
						try
						{
							inStream.close();
						}
						catch (Exception e)
						{
							Logger.error(e.toString());
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Tries to retrieve the value from the memory cache only
	 */
	public String getFromMemory(String key)
	{
		if (memoryCache != null)
		{
			String entry = memoryCache.get(key);
			if (entry != null)
			{
				return entry;
			}
		}
		return null;
	}

	/**
	 * Opens the disk cache if it is not open yet. When done, any threads
	 * waiting for it are notified.
	 */
	public void initDiskCache()
	{
		// Set up disk cache
		synchronized (lock)
		{
			long start = System.currentTimeMillis();
			
			if ((diskCache == null) || diskCache.isClosed())
			{

				File cDir = config.cacheDir;
				if (config.diskCacheEnabled && cDir != null)
				{
					if (!cDir.exists())
					{
						cDir.mkdirs();
					}
					// The cache is only opened when free space exceeds the whole configured disk
					// size.
					if (availableSpace(cDir) > config.diskCacheSize)
					{
						try
						{
							diskCache = DiskLruCache.open(cDir, 1, 1, config.diskCacheSize);

							Logger.debug("Disk cache initialized");
						}
						catch (Exception e)
						{
							// clear the cache directory after a failed open
							config.cacheDir = null;

							Logger.error("initDiskCache - " + e.toString());

						}
					}
				}
			}
			Logger.debug("initDiskCache -    time = " + (System.currentTimeMillis() - start) +
					" " + " ms");
			// Cleared and waiters notified even when the disk cache is disabled or failed to open,
			// so getFromDisk then returns null.
			initializing = false;
			lock.notifyAll();
		}
	}

} // StringCache2
