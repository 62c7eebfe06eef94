/*
 * Groups stateless helpers behind one shared Helper instance, next to a shared static list of
 * OtpKeyData that the issuer lookup scans. The helpers hash UTF-8 text to hex (SHA-256 in
 * uppercase, MD5 in lowercase) and copy the same twelve fields between Credential and OtpAccount
 * in either direction. They also scale, load, decode and encode bitmaps, read a theme color and
 * set the app's night mode. The hash methods pass any exception, checked or not, out unchanged
 * through sneakyThrow, so callers see no throws clause.
 */
package app.otpkey.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;

import app.otp.OtpAccount;
import androidx.appcompat.app.AppCompatDelegate;
import kotlin.collections.IntIterator;
import elnoren.Credential;
import elnoren.OtpKeyData;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import util.range.IntProgressionIterator;
import util.range.IntRange;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.DigestException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.lang.ref.WeakReference;

public final class OtpKeyUtils
{
	/**
	 * Helper keeps no fields of its own, so this single instance can be shared; issuer lookups
	 * read the static accounts list.
	 */
	public static final Helper helper;
	/**
	 * Shared, mutable and unsynchronized; in this file it is only read, by findAccountByIssuer, so
	 * lookups see whatever the list holds at call time.
	 */
	public static final ArrayList<OtpKeyData> accounts;
	static
	{
		helper = new Helper();
		accounts = new ArrayList<>();
	}

	public static final class Helper
	{
		/**
		 * Lowercases both sides with Locale.ROOT, so casing rules do not change with the device
		 * language, and returns the first match in list order or null. For example, the query
		 * "GitHub" matches an entry whose issuer is "github". An entry with a null issuer keeps
		 * lowerCase2 null, and the non-null query never equals it.
		 */
		public final OtpKeyData findAccountByIssuer(String lowerCase)
		{
			Intrinsics.checkNotNullParameter(lowerCase, "issuer");
			lowerCase = lowerCase.toLowerCase(Locale.ROOT);
			Intrinsics.checkNotNullExpressionValue(lowerCase, "this as java.lang.String).toLowerCase(Locale.ROOT)");
			Iterator it = accounts.iterator();
			while (it.hasNext())
			{
				OtpKeyData otpKeyData = (OtpKeyData) it.next();
				String lowerCase2 = null;
				String issuer = otpKeyData.getIssuer();

				if (issuer != null)
				{
					lowerCase2 = issuer.toLowerCase(Locale.ROOT);
					Intrinsics.checkNotNullExpressionValue(lowerCase2,
							"this as java.lang.String).toLowerCase(Locale.ROOT)");
				}

				if (Intrinsics.areEqual(lowerCase2, lowerCase))
				{
					return otpKeyData;
				}
			}

			return null;
		}

		/**
		 * Returns 64 uppercase hex characters, two for each of the 32 digest bytes, high nibble
		 * first.
		 */
		public final String sha256Hex(String str)
		{
			try
			{
				MessageDigest messageDigest;
				Intrinsics.checkNotNullParameter(str, "msg");
				try
				{
					// Keeps the checked CloneNotSupportedException handler compilable
					if (false)
					{
						throw (CloneNotSupportedException) null;
					}
					messageDigest = MessageDigest.getInstance("SHA-256");
					String str2 = str;
					Charset charset = Charsets.UTF_8;
					byte[] bytes = str2.getBytes(charset);
					Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
					messageDigest.update(bytes);
					byte[] digest = messageDigest.digest();
					Intrinsics.checkNotNullExpressionValue(digest, "md.digest()");
					char[] bArr = new char[(digest.length * 2)];
					for (int i = 0; i < digest.length; i++)
					{
						int i2 = i * 2;
						// Masking with 255 turns a signed byte into 0..255. For example, byte -81
						// becomes 175 (0xAF), so i3 >> 4 = 10 gives 'A' and i3 & 15 = 15 gives
						// 'F'.
						int i3 = digest[i] & 255;
						bArr[i2] = "0123456789ABCDEF".charAt(i3 >> 4);
						bArr[i2 + 1] = "0123456789ABCDEF".charAt(i3 & 15);
					}

					return new String(bArr);
				}
				catch (CloneNotSupportedException ignored)
				{
					throw new DigestException("couldn't make digest of partial content");
				}
			}
			catch (Throwable thrown)
			{
				// A NoSuchAlgorithmException or any other Throwable leaves the method as it is,
				// without being wrapped in another exception.
				throw sneakyThrow(thrown);
			}
		}

		/**
		 * Produces 32 lowercase hex characters for the 16-byte MD5 digest.
		 */
		public final String md5Hex(String str)
		{
			try
			{
				Intrinsics.checkNotNullParameter(str, "input");
				MessageDigest instance = MessageDigest.getInstance("MD5");
				String str2 = str;
				Charset charset = Charsets.UTF_8;
				byte[] bytes = str2.getBytes(charset);
				Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
				byte[] digest = instance.digest(bytes);
				// Signum 1 reads the digest as a positive number, so there is no minus sign.
				// However, leading zero nibbles are dropped: a digest starting with byte 0x0A
				// yields a string starting "a", 31 characters long, which the padding below
				// restores.
				str = new BigInteger(1, digest).toString(16);
				Intrinsics.checkNotNullExpressionValue(str, "BigInteger(1, md.digest(\u2026yteArray())).toString(16)");
				Object subSequence;
				int length = str.length();
				// A 16-byte positive value never needs more than 32 hex digits, so this branch
				// keeps the whole string.
				if (32 <= length)
				{
					subSequence = str.subSequence(0, length);
				}
				else
				{
					// Left-pad with zeros to 32 hex digits
					StringBuilder sb = new StringBuilder(32);
					IntRange range;
					range = new IntRange(1, 32 - length);
					IntIterator it = range.iterator();

					while (((IntProgressionIterator) it).hasRemaining)
					{
						it.nextInt();
						sb.append('0');
					}

					sb.append((CharSequence) str);
					subSequence = sb;
				}
				return subSequence.toString();
			}
			catch (Throwable thrown)
			{
				throw sneakyThrow(thrown);
			}
		}

		/**
		 * Copies the fields by position; the argument order here mirrors toElnoRen, so a change to
		 * either record's field order must be made in both methods.
		 */
		public final OtpAccount toOtpKey(Credential elnoRen)
		{
			Intrinsics.checkNotNullParameter(elnoRen, "elnoRen");
			return new OtpAccount(elnoRen.id, elnoRen.issuer, elnoRen.account, elnoRen.secret, elnoRen.algorithm,
					Integer.valueOf(elnoRen.digits), elnoRen.period, elnoRen.mode, elnoRen.count, elnoRen.icon,
					elnoRen.appear, elnoRen.index);
		}

		/**
		 * Keeps the aspect ratio by computing the new height as widthPixels / (width / height).
		 * For example, a 400x300 bitmap scaled to width 200 gets height 200 / (400/300) = 150. A
		 * 0x0 bitmap makes 0/0 = NaN, which is rejected. The filter flag false requests unfiltered
		 * sampling.
		 */
		public final Bitmap scaleBitmap(Bitmap bitmap, int widthPixels)
		{
			float height = (float) bitmap.getHeight();
			float width = (float) bitmap.getWidth();
			float roundToInt = widthPixels / (width / height);
			if (Float.isNaN(roundToInt))
			{
				throw new IllegalArgumentException(
						"Cannot round NaN value.");
			}
			bitmap = Bitmap.createScaledBitmap(bitmap, widthPixels,
					Math.round(roundToInt), false);
			Intrinsics.checkNotNullExpressionValue(bitmap,
					"createScaledBitmap(\n    \u2026      false\n            )");
			return bitmap;
		}

		/**
		 * Forwards to AppCompatDelegate, which applies the mode to the whole app rather than to
		 * one activity.
		 */
		public final void setDefaultNightMode(int mode)
		{
			AppCompatDelegate.setDefaultNightMode(mode);
		}

		/**
		 * Below API 28 it decodes through MediaStore, otherwise through ImageDecoder. Any decoding
		 * or I/O exception is printed and turned into a null result, so callers must check for
		 * null.
		 */
		public final Bitmap loadBitmap(ContentResolver contentResolver, Uri uri)
		{
			Bitmap decodeBitmap;
			try
			{
				if (Build.VERSION.SDK_INT < 28)
				{
					decodeBitmap =
							MediaStore.Images.Media.getBitmap(contentResolver, uri);
				}
				else
				{
					ImageDecoder.Source createSource =
							ImageDecoder.createSource(contentResolver, uri);
					Intrinsics.checkNotNullExpressionValue(createSource,
							"createSource(contentResolver, uri)");
					decodeBitmap = ImageDecoder.decodeBitmap(createSource);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				decodeBitmap = null;
			}
			return decodeBitmap;
		}

		/**
		 * Drops everything up to and including the first comma, so
		 * "data:image/png;base64,iVBOR..." becomes "iVBOR...". With no comma, indexOf gives -1 and
		 * substring(0) keeps the whole string. BitmapFactory returns null when the bytes are not
		 * an image.
		 */
		public final Bitmap decodeBase64Bitmap(String str)
		{
			String substring = str;
			substring = substring.substring(StringsKt.indexOf(substring, ",", 0, false) + 1);
			Intrinsics.checkNotNullExpressionValue(substring,
					"this as java.lang.String).substring(startIndex)");
			byte[] decodeBytes = Base64.decode(substring, 0);
			Intrinsics.checkNotNullExpressionValue(decodeBytes,
					"decode(\n                \u2026e64.DEFAULT\n            )");
			return BitmapFactory.decodeByteArray(decodeBytes, 0,
					decodeBytes.length);
		}

		public final String encodeBitmapToBase64(Bitmap bitmap)
		{
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
			byte[] toByteArray = byteArrayOutputStream.toByteArray();
			// Flag 0 is Base64.DEFAULT, which inserts line breaks. The result has no "data:"
			// prefix, and decodeBase64Bitmap accepts it as it is.
			return Base64.encodeToString(toByteArray, 0);
		}

		/**
		 * Reads colorControlNormal from the context's theme and falls back to 0 (transparent) when
		 * the attribute does not resolve.
		 */
		public final int getControlNormalColor(Context context)
		{
			TypedValue typedValue = new TypedValue();
			TypedArray obtainStyledAttributes =
					context.obtainStyledAttributes(typedValue.data, new int[]{android.R.attr.colorControlNormal});
			Intrinsics.checkNotNullExpressionValue(obtainStyledAttributes,
					"context.obtainStyledAttr\u2026attr.colorControlNormal))");
			int color = obtainStyledAttributes.getColor(0, 0);
			// Recycling hands the TypedArray back to the framework, so the color must be read
			// before this call.
			obtainStyledAttributes.recycle();
			return color;
		}

		/**
		 * Reverses toOtpKey by unboxing the numeric fields: count becomes a long and the rest
		 * become ints. A null id, digits, period, count, appear or index makes the matching
		 * not-null check fail before the Credential is built.
		 */
		public final Credential toElnoRen(OtpAccount otpKey)
		{
			Intrinsics.checkNotNullParameter(otpKey, "otpKey");

			Number id = otpKey.accountId;
			Intrinsics.checkNotNullExpressionValue(id, "otpKey.id");
			int intValue = id.intValue();
			String issuer = otpKey.issuer;
			String account = otpKey.account;
			String secret = otpKey.secret;
			String algorithm = otpKey.algorithm;

			Number digits = otpKey.digits;
			Intrinsics.checkNotNullExpressionValue(digits, "otpKey.digits");
			int intValue2 = digits.intValue();
			Number period = otpKey.period;
			Intrinsics.checkNotNullExpressionValue(period, "otpKey.period");
			int intValue3 = period.intValue();
			String mode = otpKey.mode;
			Number count = otpKey.count;
			Intrinsics.checkNotNullExpressionValue(count, "otpKey.count");
			long longValue = count.longValue();
			String icon = otpKey.icon;
			Number appear = otpKey.appear;
			Intrinsics.checkNotNullExpressionValue(appear, "otpKey.appear");
			int intValue4 = appear.intValue();
			Number index = otpKey.index;
			Intrinsics.checkNotNullExpressionValue(index, "otpKey.index");
			return new Credential(intValue, issuer, account, secret, algorithm, intValue2,
					intValue3, mode, longValue, icon, intValue4, index.intValue());
		}

		// Rethrows checked exceptions without declaring them
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
		{
			// The cast to T is erased at runtime, so the original exception is thrown as it is
			// while the compiler treats it as unchecked. The RuntimeException return type lets
			// callers write "throw sneakyThrow(t)", but nothing is ever returned.
			throw (T) thrown;
		}
	}
}
