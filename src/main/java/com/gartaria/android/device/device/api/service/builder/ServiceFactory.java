package com.gartaria.android.device.device.api.service.builder;

import com.gartaria.android.communication.client.impl.GartaRiaClient;
import com.gartaria.android.device.api.client.converter.body.BodyConverter;
import com.gartaria.android.device.api.client.request.Command;
import com.gartaria.android.device.api.client.request.MethodType;
import com.gartaria.android.device.device.api.service.builder.annotation.Body;
import com.gartaria.android.device.device.api.service.builder.annotation.Get;
import com.gartaria.android.device.device.api.service.builder.annotation.Path;
import com.gartaria.android.device.device.api.service.builder.annotation.Post;
import com.gartaria.android.device.device.api.service.builder.annotation.Put;
import com.gartaria.android.device.device.impl.config.ApiConfig;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * Builds the services: each method of a service interface returns a Call for the route of its
 * @Get, @Put or @Post, sent to the LwM2M path ApiConfig gives for that route, with the @Path
 * arguments filled into its placeholders and the @Body argument encoded by the converter named.
 */
public class ServiceFactory {
    /** Converter id of a body sent, or answered, as raw bytes. */
    private static final String BYTES = "Bytes";

    private final GartaRiaClient lwM2MClient;
    private final Map<String, BodyConverter<?>> converters;

    private ServiceFactory(GartaRiaClient client, Map<String, BodyConverter<?>> converters) {
        this.lwM2MClient = client;
        this.converters = converters;
    }

    /** A factory sending through the client, with converters looked up by id in the map. */
    public static ServiceFactory create(GartaRiaClient client, Map<String, BodyConverter<?>> converters) {
        return new ServiceFactory(client, converters);
    }

    public GartaRiaClient getLwM2MClient() {
        return lwM2MClient;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        // Each invocation builds a new Call and sends nothing; the proxy is defined in the
        // service's own class loader.
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> call(service, method, args));
    }

    private Call<Object> call(Class<?> service, Method method, Object[] args) {
        Get get = method.getAnnotation(Get.class);
        Put put = method.getAnnotation(Put.class);
        // Each method must carry @Get, @Put or @Post. @Get wins over @Put, and @Put wins over
        // @Post.
        MethodType type = get != null ? MethodType.GET : put != null ? MethodType.PUT : MethodType.POST;
        String route = get != null ? get.value() : put != null ? put.value() : method.getAnnotation(Post.class).value();
        // The route must be known to ApiConfig for this method type.
        ApiConfig.ConfigEntry entry = ApiConfig.getPathConfig(type, route);
        String path = entry.lwm2mPath;
        byte[] data = null;
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Path) {
                    // Replaces every occurrence of the placeholder: a path "/2/{objectId}/0" with
                    // objectId 5 gives "/2/5/0". A null argument becomes "null".
                    path = path.replace("{" + ((Path) annotation).value() + "}", String.valueOf(args[i]));
                } else if (annotation instanceof Body) {
                    String id = ((Body) annotation).converter();
                    // With several @Body parameters the last one wins; "Bytes" passes the byte[]
                    // through unencoded.
                    data = BYTES.equals(id) ? (byte[]) args[i] : converter(id).encode(args[i]);
                }
            }
        }
        String decoderId = entry.responseConverterId;
        // With no converter id, or with "Bytes", the decoder stays null, so Response returns the
        // raw byte[].
        BodyConverter<Object> decoder = decoderId == null || BYTES.equals(decoderId) ? null : converter(decoderId);
        return new Call<>(lwM2MClient, new Command(type, path, data), decoder,
                service.getSimpleName() + "." + method.getName());
    }

    @SuppressWarnings("unchecked")
    private BodyConverter<Object> converter(String id) {
        // An id missing from the map gives null.
        return (BodyConverter<Object>) converters.get(id);
    }
}
