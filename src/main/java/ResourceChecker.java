/*
 * Reports whether a classpath resource opens through Mid.ins's class; the stream is closed, and a
 * null stream or any exception gives false.
 */
import java.io.InputStream;

public final class ResourceChecker {

    public static boolean resourceExists(String path) {
        boolean exists = false;
        try {
            InputStream is = Mid.ins.getClass().getResourceAsStream(path);
            if (is != null) {
                exists = true;
                is.close();
            }
        } catch (Exception ignore) {exists = false;}
                return exists;
    }

    
   
}
