/*
 * Turns a failed Retrofit call into an ErrorResponse. The error body is read into one string and
 * parsed with Gson; when there is no HTTP response at all, a generic message is used instead.
 */
package com.pelrevex.ctm.muse.utils;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import retrofit.RetrofitError;

public class RetrofitUtil {

    public static String extractServerError(InputStream inputStream) {

		StringBuffer response = new StringBuffer();
		try (BufferedReader in = new BufferedReader(
					new InputStreamReader(inputStream))) {

			String inputLine;

			// readLine drops line breaks, so lines are joined with no separator; JSON still parses
			// because those breaks were only whitespace. If reading fails, the text read so far is
			// returned.
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}

		} catch (Exception e) {
			LogUtils.LOGE("ERROR", e.getMessage());
		}
		return response.toString();

	}

	public static ErrorResponse getError(RetrofitError retrofitError) {
		ErrorResponse error = null;
		
		// Any exception here, such as a missing body or malformed JSON, is swallowed and leaves
		// error null, so callers must handle a null result.
		try {
                if (retrofitError.getResponse() != null)
                {
                    String errorString = extractServerError(retrofitError.getResponse().getBody().in());

                    if (errorString != null) {
                            error = new Gson().fromJson(errorString, ErrorResponse.class);
                    }
                }
                else
                {
                    // No response means the request never got an HTTP reply, so there is no body
                    // to parse.
                    error = new ErrorResponse();
                    try
                    {
                        error.setMessage("Unexpected error happened");
                    }
                    catch (Exception e)
                    {
                        
                    }
                }

                
		} catch (Exception e) {

		}
		return error;
	}
}
