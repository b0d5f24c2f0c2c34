package kd.bos.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

/**
 * Files offered for download for a while: the data goes to a file of the temp directory and its
 * record to the distributed cache region "tempfile" for the given seconds; the download url names
 * the record.
 */
public class TempFileCache {

	private static final String URL = "tempfile/download.do?id=";

	private TempFileCache() {
	}

	private static DistributeSessionlessCache records() {
		return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("tempfile");
	}

	public static String saveAsUrl(String name, byte[] data, int timeoutSeconds) {
		String id = UUID.randomUUID().toString();
		try {
			Path file = Files.createTempFile(id, "-" + name);
			Files.write(file, data);
			records().put(id, file.toString(), timeoutSeconds);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return URL + id;
	}

	/** The file a download url names, or null when its record has timed out. */
	public static InputStream getInputStream(String url) throws IOException {
		String file = records().get(url.substring(url.indexOf(URL) + URL.length()));
		return file == null ? null : Files.newInputStream(Path.of(file));
	}
}
