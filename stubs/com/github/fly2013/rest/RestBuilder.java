// Stand-in for the author's RestBuilder: not the real library; a Retrofit 1.9 client over HttpURLConnection
// whose methods return org.json.JSONObject.
package com.github.fly2013.rest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;

import org.json.JSONObject;

import retrofit.RestAdapter;
import retrofit.client.UrlConnectionClient;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;
import retrofit.mime.TypedString;

public class RestBuilder {

	public static <T> T create(Class<T> api, String baseUrl) {
		return new RestAdapter.Builder().setEndpoint(baseUrl)
				.setClient(new UrlConnectionClient())
				.setConverter(new JsonConverter()).build().create(api);
	}

	static class JsonConverter implements Converter {

		@Override
		public Object fromBody(TypedInput body, Type type) throws ConversionException {
			try {
				String mime = body.mimeType();
				String charset = mime == null ? "UTF-8" : MimeUtil.parseCharset(mime, "UTF-8");
				InputStream in = body.in();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1;)
					out.write(buf, 0, n);
				in.close();
				return new JSONObject(out.toString(charset));
			} catch (Exception e) {
				throw new ConversionException(e);
			}
		}

		// Retrofit asks this for @Part values that are neither String nor TypedOutput (e.g. an int linkId).
		@Override
		public TypedOutput toBody(Object object) {
			return new TypedString(String.valueOf(object));
		}
	}
}
