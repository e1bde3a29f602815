package com.kwai.common.internal.net;

import com.google.gson.Gson;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.utils.ThreadUtil;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Turns a request interface into calls on the SDK server. Each interface method carries
 * {@link GET} or {@link POST} with the path under {@link KwaiGameConstant#getHost()}, each argument
 * carries {@link Param} with its parameter name, and the method returns a
 * {@link KwaiHttpDescriber} of the JSON bean the server answers with. Nothing is sent until
 * {@link KwaiHttpDescriber#subscribe(KwaiHttpSubscriber)}.
 */
public class KwaiHttp {
    private static final String TAG = "KwaiHttp";

    /** A request sent as GET, parameters in the query. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface GET {
        String value();
    }

    /** A request sent as POST, parameters as a form body. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface POST {
        String value();
    }

    /** The name a request argument is sent under. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.PARAMETER)
    public @interface Param {
        String value();
    }

    private static final KwaiHttp INSTANCE = new KwaiHttp();

    private final Gson mGson = new Gson();

    private KwaiHttp() {
    }

    public static KwaiHttp ins() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> api) {
        if (!api.isInterface()) {
            throw new IllegalArgumentException(api.getName() + " is not an interface");
        }
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                return new KwaiHttpDescriber<>(buildRequest(method, args), responseType(method), mGson);
            }
        });
    }

    private static Request buildRequest(Method method, Object[] args) {
        GET get = method.getAnnotation(GET.class);
        POST post = method.getAnnotation(POST.class);
        if (get == null && post == null) {
            throw new IllegalArgumentException(method.getName() + " has neither @GET nor @POST");
        }
        String path = get != null ? get.value() : post.value();
        HttpUrl url = HttpUrl.parse(KwaiGameConstant.getHost() + path);
        if (url == null) {
            throw new IllegalArgumentException("bad url " + KwaiGameConstant.getHost() + path);
        }
        HttpUrl.Builder urlBuilder = url.newBuilder();
        FormBody.Builder form = new FormBody.Builder();
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            String name = null;
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Param) {
                    name = ((Param) annotation).value();
                }
            }
            if (name == null) {
                throw new IllegalArgumentException(method.getName() + ": argument " + i + " has no @Param");
            }
            // A null argument is left out, so the server sees it as absent.
            if (args[i] == null) {
                continue;
            }
            String value = String.valueOf(args[i]);
            if (get != null) {
                urlBuilder.addQueryParameter(name, value);
            } else {
                form.add(name, value);
            }
        }
        Request.Builder builder = OkHttpManager.getDefaultRequestBuild().url(urlBuilder.build());
        if (get != null) {
            builder.get();
        } else {
            builder.post(form.build());
        }
        return builder.build();
    }

    /** The T of the method's KwaiHttpDescriber&lt;T&gt; return type. */
    private static Type responseType(Method method) {
        Type returnType = method.getGenericReturnType();
        if (method.getReturnType() != KwaiHttpDescriber.class || !(returnType instanceof ParameterizedType)) {
            throw new IllegalArgumentException(method.getName() + " must return KwaiHttpDescriber<T>");
        }
        return ((ParameterizedType) returnType).getActualTypeArguments()[0];
    }

    /**
     * One prepared request. subscribe sends it on a background thread and hands the parsed answer
     * (or the failure) to the subscriber on the main thread.
     */
    public static class KwaiHttpDescriber<T> {
        private final Request mRequest;
        private final Type mType;
        private final Gson mGson;

        KwaiHttpDescriber(Request request, Type type, Gson gson) {
            mRequest = request;
            mType = type;
            mGson = gson;
        }

        public void subscribe(final KwaiHttpSubscriber<T> subscriber) {
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final T result = execute();
                        if (subscriber != null) {
                            ThreadUtil.executeUI(new Runnable() {
                                @Override
                                public void run() {
                                    subscriber.onResponse(result);
                                }
                            });
                        }
                    } catch (final Exception e) {
                        Flog.e(TAG, mRequest.method() + " " + mRequest.url() + " failed: " + e);
                        if (subscriber != null) {
                            ThreadUtil.executeUI(new Runnable() {
                                @Override
                                public void run() {
                                    subscriber.onFailure(e);
                                }
                            });
                        }
                    }
                }
            });
        }

        private T execute() throws IOException {
            Flog.d(TAG, mRequest.method() + " " + mRequest.url());
            try (Response response = OkHttpManager.getOkHttpClient(null).newCall(mRequest).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("http code " + response.code());
                }
                ResponseBody body = response.body();
                String json = body == null ? "" : body.string();
                T result = mGson.fromJson(json, mType);
                if (result == null) {
                    throw new IOException("empty answer");
                }
                return result;
            } catch (RuntimeException e) {
                // Gson reports malformed JSON as an unchecked exception.
                throw new IOException("bad answer: " + e.getMessage(), e);
            }
        }
    }

    /** Receives the answer of a subscribed request, on the main thread. */
    public interface KwaiHttpSubscriber<T> {
        void onResponse(T t);

        void onFailure(Exception e);
    }
}
