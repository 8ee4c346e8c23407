package com.melrizo.player.data.remote;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.NoSuchElementException;

import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Every error of a REST call, as RestDataDomain's call adapter hands it on. An HTTP 404 carries a
 * NoSuchElementException as its cause (no such device or record); a 403 whose body parses as an
 * {@link ErrorBody} is HTTP_403_WITH_DATA.
 */
public class RetrofitException extends RuntimeException {

    public enum Kind {
        /** An IOException while talking to the server. */
        NETWORK,
        /** A non-2xx HTTP status. */
        HTTP,
        /** HTTP 403 with an error body. */
        HTTP_403_WITH_DATA,
        /** Anything else, such as a body that does not parse. */
        UNEXPECTED
    }

    /** The server's error body: {"error": <code>, "message": "..."}; the app reads the code. */
    public static class ErrorBody {
        public int error;
    }

    private final Kind kind;
    private final ErrorBody errorBody;

    private RetrofitException(String message, Throwable cause, Kind kind, ErrorBody errorBody) {
        super(message, cause);
        this.kind = kind;
        this.errorBody = errorBody;
    }

    public static RetrofitException from(Throwable e) {
        if (e instanceof RetrofitException) {
            return (RetrofitException) e;
        }
        if (e instanceof HttpException) {
            return httpError((HttpException) e);
        }
        if (e instanceof IOException) {
            return new RetrofitException(e.getMessage(), e, Kind.NETWORK, null);
        }
        return new RetrofitException(e.getMessage(), e, Kind.UNEXPECTED, null);
    }

    private static RetrofitException httpError(HttpException e) {
        Response<?> response = e.response();
        ErrorBody body = readErrorBody(response.errorBody());
        Kind kind = response.code() == 403 && body != null ? Kind.HTTP_403_WITH_DATA : Kind.HTTP;
        String message = response.code() + " " + response.raw().request().url();
        Throwable cause = response.code() == 404 ? new NoSuchElementException(message) : e;
        return new RetrofitException(message, cause, kind, body);
    }

    private static ErrorBody readErrorBody(ResponseBody body) {
        if (body == null) {
            return null;
        }
        try {
            return new Gson().fromJson(body.string(), ErrorBody.class);
        } catch (Exception e) {
            return null;
        }
    }

    public Kind getKind() {
        return kind;
    }

    /** The parsed error body of an HTTP error, or null. */
    public ErrorBody getErrorBody() {
        return errorBody;
    }
}
