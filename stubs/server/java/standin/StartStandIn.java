package standin;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Part of the stand-in for the app's backend: surefire runs this listener (pom.xml) so that the
 * stand-in is up and the system property wkw.server points at it before any test class loads the
 * app's client classes, which read the property once.
 */
public class StartStandIn extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        StandInServer.ensureStarted();
    }
}
