/*
 * Unzips a password-protected book from the test resources with Utility.unzip: the right password
 * must give the decrypted text, a wrong one an IOException and no output file. Each run copies the
 * resource into a temporary folder and writes to its own folder named after the password, so the
 * two runs never see each other's output.
 */
package com.ixvilor.mobile.android.epub.bussiness.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** book.talritra was made with Info-ZIP: zip -P kitap-sifre book.talritra chapter.xhtml */
public class ZipDecryptInputStreamTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File unzip(String password) throws Exception {
		File zip = new File(folder.getRoot(), "book.talritra");
		try (InputStream in = getClass().getResourceAsStream("/books/book.talritra")) {
			Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		File out = new File(folder.getRoot(), "out-" + password);
		Utility.unzip(zip.getPath(), out.getPath() + "/", password, "epub");
		// The unzipped content is read from book.bin, not under the entry's name in the zip.
		return new File(out, "book.bin");
	}

	@Test
	public void unzipDecryptsWithTheRightPasswordOnly() throws Exception {
		String text = new String(Files.readAllBytes(unzip("kitap-sifre").toPath()), StandardCharsets.UTF_8);
		assertTrue(text.startsWith("Kitabın içeriği: birinci bölüm."));
		// The decrypted content has twenty lines.
		assertEquals(20, text.split("\n").length);

		// A wrong password fails the unzip and leaves no partly written file behind.
		assertThrows(IOException.class, () -> unzip("yanlis"));
		assertFalse(new File(folder.getRoot(), "out-yanlis/book.bin").exists());
	}
}
