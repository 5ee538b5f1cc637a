package cn.torrevia;

import org.robolectric.annotation.Config;

/** For the parts screens: a screen tall enough for a page of rows. */
@Config(qualifiers = "h4000dp")
public abstract class PartsCase extends AppTestCase {
}
