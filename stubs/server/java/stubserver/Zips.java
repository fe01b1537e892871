// Stand-in for the app's backend, for tests and the start: the archives the app unpacks (catalogues, chapters, bundled books).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The archive formats the app reads (all ZIP):
 * <ul>
 * <li>catalogue archive (downloadbookinfo.jsp): bookinfoall.txt, a UTF-8 JSON array
 * [{"p":offset,"c":"chapterId","n":"name","pr":price}], and bookinfo.txt, the same without "n", in GBK.
 * The chapter id is the 1-based chapter number; "p" is the chapter's byte offset in the book's text;
 * "pr" is 0.0 for a free chapter, else the chapter price.</li>
 * <li>chapter archive (downloadfeenew.jsp): &lt;chapterId&gt;.kz per chapter (UTF-8 text, first line the
 * title) and &lt;userId&gt;downinfo.txt, "chapterId_index#chapterId_index#..." as
 * CompressUtil.changeFileName2Index reads it.</li>
 * <li>bundled book (assets/books/&lt;bookId&gt;.kz): both catalogue files and 1.kz..n.kz of the free
 * chapters.</li>
 * </ul>
 */
public class Zips {

	public static String catalogueAll(Book b) {
		return catalogue(b, true).toString();
	}

	static JsonArray catalogue(Book b, boolean names) {
		JsonArray a = new JsonArray();
		long pos = 0;
		for (int i = 0; i < b.chapters.size(); i++) {
			Book.Chapter c = b.chapters.get(i);
			JsonObject o = new JsonObject();
			o.addProperty("p", Long.valueOf(pos));
			o.addProperty("c", String.valueOf(c.index));
			if (names) {
				o.addProperty("n", c.title);
			}
			o.addProperty("pr", Double.valueOf(Billing.mustPay(b, c.index) ? b.price : 0));
			a.add(o);
			pos += c.bytes.length;
		}
		return a;
	}

	public static byte[] catalogueZip(Book b) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(bo);
		put(z, "bookinfoall.txt", catalogue(b, true).toString().getBytes("UTF-8"));
		put(z, "bookinfo.txt", catalogue(b, false).toString().getBytes("GBK"));
		z.close();
		return bo.toByteArray();
	}

	public static byte[] chapterZip(Book b, List<Integer> chapters, String userId) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(bo);
		StringBuilder info = new StringBuilder();
		for (int i = 0; i < chapters.size(); i++) {
			Book.Chapter c = b.chapter(chapters.get(i).intValue());
			if (c == null) {
				continue;
			}
			String chapterId = String.valueOf(c.index);
			put(z, chapterId + ".kz", c.bytes);
			info.append(chapterId).append('_').append(c.index).append('#');
		}
		put(z, userId + "downinfo.txt", info.toString().getBytes("UTF-8"));
		z.close();
		return bo.toByteArray();
	}

	/** The bundled form of a book: catalogue files and the free chapters as 1.kz..n.kz. */
	public static byte[] bundle(Book b) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(bo);
		put(z, "bookinfoall.txt", catalogue(b, true).toString().getBytes("UTF-8"));
		put(z, "bookinfo.txt", catalogue(b, false).toString().getBytes("GBK"));
		for (int i = 0; i < b.chapters.size(); i++) {
			Book.Chapter c = b.chapters.get(i);
			if (!Billing.mustPay(b, c.index)) {
				put(z, c.index + ".kz", c.bytes);
			}
		}
		z.close();
		return bo.toByteArray();
	}

	/** A small installable-looking package (an APK is a ZIP): the update download and other .apk links. */
	public static byte[] apk(String name) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(bo);
		put(z, "README.txt", ("Placeholder package " + name + " served by the local stand-in server.\n").getBytes("UTF-8"));
		z.close();
		return bo.toByteArray();
	}

	private static void put(ZipOutputStream z, String name, byte[] data) throws IOException {
		z.putNextEntry(new ZipEntry(name));
		z.write(data);
		z.closeEntry();
	}
}
