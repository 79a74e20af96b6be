// Stand-in for the SDK's androidx.annotation.RecentlyNonNull, which ships only in the platform's
// android.jar stubs and in no package the registry serves: a plain marker annotation.
package androidx.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface RecentlyNonNull {
}
