package id.paprika.paprika;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.model.User;

import java.lang.reflect.Field;

import retrofit2.Retrofit;
import stubserver.StubServer;

/**
 * The app as Robolectric starts it for each test: a fresh stand-in server from its data file, the
 * app pointed at it through paprika.api.url, and Retrofit answering on the main looper as it does
 * on a device. Each test is a new process: what the app keeps in memory from an earlier test goes.
 */
public class TestPaprikaApplication extends PaprikaApplication {

    static StubServer server;

    @Override
    public void onCreate() {
        try {
            if (server != null) server.stop();
            server = new StubServer(0);
            System.setProperty("paprika.api.url", server.getUrl());

            String vm = System.getProperty("java.vm.name");
            System.setProperty("java.vm.name", "Dalvik");
            new Retrofit.Builder();
            System.setProperty("java.vm.name", vm);

            for (Field field : new Field[]{User.class.getDeclaredField("currentUser"), PaprikaApi.class.getDeclaredField("instance")}) {
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        super.onCreate();
    }
}
