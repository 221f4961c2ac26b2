/*
 * Static helpers for the reader's business layer: mapping server result codes to user-facing
 * messages, deriving a file password, database name and owner value by hashing device and item
 * identifiers, reading Wi-Fi and storage details, parsing file names from URLs, extracting a
 * password-protected archive, a reversible char-to-int transform, and fetching a bitmap over HTTP.
 * The MAC address from getMacAddress feeds both getFilePassword's callers and getDBName, so any
 * change in what it returns changes the derived password and database name. Each method is
 * independent and holds no shared state.
 */
package com.ixvilor.mobile.android.epub.bussiness.factory;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.util.Patterns;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

import com.ixvilor.mobile.android.epub.entity.Constants;

public class Utility {

	@TargetApi(Build.VERSION_CODES.FROYO)
	public static boolean isEmailValid(CharSequence target) {
		// matches() requires the whole sequence to fit the platform email pattern, not just a
		// substring.
		return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	public static String getMessageFromResultCode(String resultCode) {

		// An unrecognised code leaves this empty string as the result; a null resultCode throws on
		// the first equals call.
		String resultMessage = "";

		// The checks are independent ifs, not else-ifs, so if two constants held the same value
		// the later message would win.
		if (resultCode.equals(Constants.Success)) {
			resultMessage = "İşlem başarılı";

		}
		if (resultCode.equals(Constants.PaidBefore)) {
			resultMessage = "Daha önceden ödeme yapılmış. ";

		}
		if (resultCode.equals(Constants.UnSuccesfull)) {
			resultMessage = "İşlem başarısız. ";

		}
		if (resultCode.equals(Constants.UnPaidBefore)) {
			resultMessage = "Eser satın alınmamış ";

		}
		if (resultCode.equals(Constants.SessionAbonded)) {
			resultMessage = "Yeniden giriş yapmanız gerekmektedir.";
		}

		if (resultCode.equals(Constants.SubscriberDoesntBelongToPartner)) {
			resultMessage = "Bu üye bu partnera bağli degil";
		}

		if (resultCode.equals(Constants.UserNotFound)) {
			resultMessage = "Kullanıcı bulunamadı.";
		}

		if (resultCode.equals(Constants.PartnerIdUndefined)) {
			resultMessage = "Geçersiz partner .";
		}

		if (resultCode.equals(Constants.PartnerIdAndUserInvalid)) {
			resultMessage = "Partner ve şifre geçersiz";
		}

		if (resultCode.equals(Constants.UsedUserName)) {
			resultMessage = "Bu Kullanıcı adı daha önceden alınmış.Lütfen başka bir kullanıcı adı deneyin.";
		}

		if (resultCode.equals(Constants.UsedEmail)) {
			resultMessage = "Bu email adresi daha önceden alınmış.Lütfen başka bir email adresi deneyin.";
		}

		if (resultCode.equals(Constants.WrongPaymentProcessInfo)) {
			resultMessage = "Ödeme bilgileri hatalı.";
		}

		if (resultCode.equals(Constants.PublicationItemNotFound)) {
			resultMessage = "Eser bulunamadı.";
		}
		if (resultCode.equals(Constants.InvalidPaymentMethod)) {
			resultMessage = "Yanlış ödeme metodu";
		}
		if (resultCode.equals(Constants.InvalidUserNameAndEmail)) {
			resultMessage = "Geçersiz kullanıcı adı ve e-posta";
		}
		if (resultCode.equals(Constants.SendingEmailFailed)) {
			resultMessage = "Mail gönderimi başarısız";
		}
		if (resultCode.equals(Constants.InvalidUserNameAndPassword)) {
			resultMessage = "Geçersiz kullanıcı adı ve şifre";
		}
		if (resultCode.equals(Constants.ZippingFileFailed)) {
			resultMessage = "Dosya sıkıştırılırken hata oluştu";
		}

		if (resultCode.equals(Constants.MacDoesntEntered)) {
			resultMessage = "Mac adresi girilmedi.";
		}

		if (resultCode.equals(Constants.ConvertPdfFailed)) {
			resultMessage = "Pdf çevrilirken hata oluştu.";
		}

		if (resultCode.equals(Constants.FileCantReadOrDoesntExist)) {
			resultMessage = "Dosya okunamıyor veya hatalı.";
		}

		if (resultCode.equals(Constants.InvalidPartnerIdOrSession)) {
			resultMessage = "Partner id veya session hatalı.";
		}

		if (resultCode.equals(Constants.RatingMin1Max5)) {
			resultMessage = "En az 1 en çok 5 olmalıdır.";
		}

		return resultMessage;
	}

	/* DO NOT CHANGE THIS password FROM THIS POINT */
	public static String getFilePassword(String ebaId, String macAddress) {
		String password = "";
		try {
			EncryptUtility encryptFactory = new EncryptUtility();
			// The hashed input is ebaId, then the MAC, then a fixed suffix; changing any part or
			// the algorithm gives a different password. If hashing throws, the empty string is
			// returned.
			password = encryptFactory.encryptData("SHA-256", "ISO-8859-9",
					ebaId + macAddress + "EXAMPLESTORE");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return password.toLowerCase();
	}

	/* DO NOT CHANGE THIS DBNAME FROM THIS POINT */
	public static String getDBName(Context activityContext) {

		String dbName = "";

		EncryptUtility encryptFactory = new EncryptUtility();
		String uniqueId = "UNIQUE_ID_PLACEHOLDER";
		try {

			// Two rounds: SHA-512 over the id plus the device MAC, then SHA-1 over that token plus
			// a fixed suffix. The name therefore depends on getMacAddress, including its fallback
			// value.
			String token = encryptFactory.encryptData("SHA-512",
					"ISO-8859-9", uniqueId + Utility.getMacAddress(activityContext));

			dbName = encryptFactory.encryptData("SHA-1", "ISO-8859-9",
					token + "Example eReader");

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return dbName.toLowerCase();
	}

	/* DO NOT CHANGE THIS 'owner' value from the database */

	public static String getPublicationItemOwner(String ebaId) {

		String publicationItemOwner = "";

		EncryptUtility encryptFactory = new EncryptUtility();

		try {
			// Only ebaId is hashed, so the same item always yields the same owner value on any
			// device.
			publicationItemOwner = encryptFactory.encryptData("SHA-1",
					"ISO-8859-9", ebaId);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return publicationItemOwner.toLowerCase();

	}

	/*
	 * DO NOT CHANGE THIS 'macAddress' value. The macAddress is using in the
	 * password, dbName etc.
	 */

	public static String getMacAddress(Context activityContext) {
		WifiManager wifiMan = (WifiManager) activityContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		String macAdd = wifiInf.getMacAddress();
		// With no reported MAC, a fixed fallback is used so the hashes built on it still produce a
		// value.
		if (StringFactory.isEmpty(macAdd)) {
			macAdd = "00:AA:A0:A0:0A:00";
		}
		return macAdd;

	}

	public static String getIpAddress(Context activityContext) {
		WifiManager wifiMan = (WifiManager) activityContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		String ipAdress = intToIp(wifiInf.getIpAddress());
		if (StringFactory.isEmpty(ipAdress)) {
			ipAdress = "000.00.00.00";
		}

		return ipAdress;
	}

	public static long getExternalStorageAvailableSpace(String description) {
		return getAvailableSpace(Environment.getExternalStorageDirectory().getPath(), description);
	}

	public static long getDataAvailableSpace(String description) {
		return getAvailableSpace(Environment.getDataDirectory().getPath(), description);
	}

	private static long getAvailableSpace(String pathOfDirectory, String description) {
		long availableSpace = -1L;
		StatFs stat = new StatFs(pathOfDirectory);
		if (stat != null) {
			// Both factors are widened to long before multiplying so large volumes don't overflow
			// int. Example: 1000 blocks of 4096 bytes is 4,096,000 bytes, which "kb" turns into
			// 4000.
			availableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
			// The unit match ignores case; any other text, including "b", returns bytes, and the
			// divisions truncate. A null description throws.
			if (description.toLowerCase().equals("kb")) {
				availableSpace /= 1024;
			} else if (description.toLowerCase().equals("mb")) {
				availableSpace /= 1024 * 1024;
			} else if (description.toLowerCase().equals("gb")) {
				availableSpace /= 1024 * 1024 * 1024;
			}
		}
		return availableSpace;
	}

	private static String intToIp(int i) {

		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
	}

	public static String getFileExtensionFromUrl(String url) {
		int dotPos = url.lastIndexOf(".");
		String ext = "";
		// The dot must sit after the last slash, so a dot in the host or a folder is ignored.
		// Example: ".../b.jpg" gives ".jpg" with the dot; ".../b" gives ".png".
		if (dotPos > 1 && dotPos > url.lastIndexOf("/")) {
			ext = url.substring(dotPos);
		} else {
			ext = ".png";
		}
		return ext;
	}

	public static String getFileNameFromUrl(String url) {
		String fileName = "";
		// When the last segment has a dot, the last dot in the whole URL is in that segment, so
		// only the final extension is cut: "a/b.tar.gz" gives "b.tar".
		if (url.substring(url.lastIndexOf("/") + 1).contains(".")) {
			fileName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
		} else {
			fileName = url.substring(url.lastIndexOf("/") + 1);
		}
		return fileName;
	}

	public static void unzip(String zipFile, String location, String password, String outputType) throws IOException {
		int size;
		final int BUFFER_SIZE = 2048;

		try {
			byte[] buffer_byte = new byte[BUFFER_SIZE];

			File f = new File(location);
			if (!f.isDirectory()) {
				f.mkdirs();
			}
			File zipFileItem = new File(zipFile);
			ZipDecryptInputStream fis = null;
			ZipInputStream zin = null;
			// The raw file is read through ZipDecryptInputStream with the password, and
			// ZipInputStream parses the bytes it yields.
			fis = new ZipDecryptInputStream(new FileInputStream(zipFile), password);
			zin = new ZipInputStream(new BufferedInputStream(fis, BUFFER_SIZE));

			try {
				ZipEntry ze = null;
				while ((ze = zin.getNextEntry()) != null) {

					// Every entry is written to the same file named after the archive
					String fileName = getFileNameFromUrl(zipFile);
					// location is joined without a separator, so it must already end with one.
					String path = location + fileName + ".bin";
					File unzipFile = new File(path);

					if (ze.isDirectory()) {
						if (!unzipFile.isDirectory()) {
							unzipFile.mkdirs();
						}
					} else {
						// Since every entry maps to the same path, only the first file entry is
						// written and later ones are skipped.
						if (!unzipFile.exists()) {
							BufferedOutputStream fout = new BufferedOutputStream(new FileOutputStream(path, false), BUFFER_SIZE);
							try {
								while ((size = zin.read(buffer_byte, 0, BUFFER_SIZE)) != -1) {
									fout.write(buffer_byte, 0, size);
								}

								zin.closeEntry();
							} catch (IOException e) {
								// A partly written file would pass the exists() check above next time.
								unzipFile.delete();
								throw e;
							} finally {
								fout.flush();
								fout.close();
							}
						}

					}
				}
			} finally {
				// The archive file is deleted whether extraction succeeded or failed.
				zin.close();
				f.delete();
				zipFileItem.delete();
			}

		} catch (Exception e) {
			throw e;
		}

	}

	public static String decyrptCharToString(int[] data) {
		StringBuilder encryptedString = new StringBuilder();
		if (data != null && data.length > 0) {
			for (int j = 0; j < data.length; j++) {
				int value = data[j];
				// Halving undoes encyrptStringToChar's doubling: 130 becomes 65, 'A'. Null or
				// empty input gives an empty string.
				char character = (char) (value / 2);
				encryptedString.append(character);
			}
		}
		return encryptedString.toString();
	}

	public static int[] encyrptStringToChar(String data) {
		int encryptedValues[] = null;
		// When StringFactory.isNotBlank rejects the input, null is returned rather than an empty
		// array.
		if (StringFactory.isNotBlank(data)) {
			char[] characterArray = data.toCharArray();

			encryptedValues = new int[characterArray.length];

			for (int i = 0; i < characterArray.length; i++) {
				int j = characterArray[i];
				// Each char code is doubled, so "A" (65) becomes 130.
				j *= 2;
				encryptedValues[i] = j;
			}
		}
		return encryptedValues;

	}

	public static boolean isTablet(Context context) {
		// The masked size bits are compared as ordered values, so both large and extra-large
		// screens count.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	public static Bitmap getBitmapFromURL(String imageUrl) {

		// The bitmap we want to return.
		Bitmap bitmap = null;

		// Get an HttpClient to connect to the URL.
		AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
		HttpGet getRequest = new HttpGet(imageUrl);

		try {
			// Execute the GET request and store the response.
			HttpResponse response = client.execute(getRequest);

			// Verify the response before proceeding.
			int resStatusCode = response.getStatusLine().getStatusCode();
			// Any status other than 200 yields null with no decoding attempted.
			if (resStatusCode != HttpStatus.SC_OK) { // 200 status OK
				Log.w("ImageDownloader", "Error " + resStatusCode + " while retrieving bitmap from " + imageUrl);
				return null;
			}

			// Pull content stream from response.
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				return null;
			}

			InputStream inputStream = null;
			try {
				inputStream = entity.getContent();
				// Decode the response data into a bitmap.
				bitmap = BitmapFactory.decodeStream(inputStream);

			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
				// Consuming the entity after closing the stream lets the client release the
				// connection.
				entity.consumeContent();

			}
		} catch (Exception e) {
			// Abort the request on failure.
			getRequest.abort();
			Log.e("ImageDownloader Error while retrieving bitmap from " + imageUrl, e.toString());
			// Any failure, including a network error, aborts the request and yields null; a body
			// that isn't an image also yields null, from decodeStream.
			return null;
		} finally {
			if (client != null) {
				// AndroidHttpClient instances must be closed, so each call creates one and closes
				// it here on every path.
				client.close();
			}

		}

		return bitmap;
	}

}
