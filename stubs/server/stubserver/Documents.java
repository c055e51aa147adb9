// Stand-in for the app's backend (not available): the documents it serves and reads. A QR code
// as SVG (zxing), a one-page PDF receipt written by hand, and the image part of a multipart upload.
package stubserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Documents {

	private Documents() {
	}

	/** The QR code of text as an SVG: one unit per module, a 4-module quiet zone. */
	static String qrSvg(String text) {
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, Map.of(EncodeHintType.MARGIN, 4));
		} catch (WriterException e) {
			throw new IllegalArgumentException(e);
		}
		int size = matrix.getWidth();
		StringBuilder path = new StringBuilder();
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				if (!matrix.get(x, y)) continue;
				int start = x;
				while (x < size && matrix.get(x, y)) x++;
				path.append('M').append(start).append(' ').append(y).append('h').append(x - start).append("v1h-").append(x - start).append('z');
			}
		}
		int pixels = size * 8;
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<svg xmlns=\"http://www.w3.org/2000/svg\" version=\"1.1\" width=\"" + pixels
				+ "\" height=\"" + pixels + "\" viewBox=\"0 0 " + size + " " + size + "\"><rect x=\"0\" y=\"0\" width=\"" + size + "\" height=\""
				+ size + "\" fill=\"#ffffff\"/><path fill=\"#000000\" d=\"" + path + "\"/></svg>\n";
	}

	/** A one-page A4 PDF with the lines in Helvetica; characters outside Latin-1 become '?'. */
	static byte[] pdf(List<String> lines) {
		StringBuilder content = new StringBuilder("BT\n/F1 12 Tf\n16 TL\n56 780 Td\n");
		for (String line : lines) {
			StringBuilder text = new StringBuilder();
			for (char c : line.toCharArray()) {
				if (c == '(' || c == ')' || c == '\\') text.append('\\');
				text.append(c < 256 ? c : '?');
			}
			content.append('(').append(text).append(") Tj T*\n");
		}
		content.append("ET\n");
		byte[] stream = content.toString().getBytes(StandardCharsets.ISO_8859_1);
		List<String> objects = new ArrayList<>();
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		objects.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
		objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>");
		objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
		objects.add("<< /Length " + stream.length + " >>\nstream\n" + new String(stream, StandardCharsets.ISO_8859_1) + "endstream");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		List<Integer> offsets = new ArrayList<>();
		write(out, "%PDF-1.4\n");
		for (int i = 0; i < objects.size(); i++) {
			offsets.add(out.size());
			write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
		}
		int xref = out.size();
		StringBuilder table = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
		for (int offset : offsets) table.append(String.format("%010d 00000 n \n", offset));
		table.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		write(out, table.toString());
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String text) {
		out.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
	}

	/** The bytes of the multipart/form-data part with the given name, or null. */
	static byte[] part(String contentType, byte[] body, String name) {
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0) return null;
		String boundary = contentType.substring(at + 9).split(";")[0].trim().replace("\"", "");
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headersStart = start + delimiter.length + 2;
			int dataStart = indexOf(body, headerEnd, headersStart);
			int next = indexOf(body, delimiter, headersStart);
			if (dataStart < 0 || next < 0) return null;
			String headers = new String(body, headersStart, dataStart - headersStart, StandardCharsets.ISO_8859_1);
			if (headers.matches("(?is).*content-disposition:[^\\r\\n]*\\bname=\"" + java.util.regex.Pattern.quote(name) + "\".*")) {
				if (next - 2 < dataStart + 4) return null;
				byte[] data = new byte[next - 2 - (dataStart + 4)];
				System.arraycopy(body, dataStart + 4, data, 0, data.length);
				return data;
			}
			start = next;
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
