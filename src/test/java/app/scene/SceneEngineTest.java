package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.scene2.CoordinateNode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import app.util2.FileUtils;
import script.command.ScriptNode;
import script.command.ScriptRootNode;
import widget.WidgetApp;

/**
 * Effects jobs 3 and 4: a 3D theme's scene started from the theme's folder; its layers run the
 * theme's script frame by frame, and a layer that follows the device's tilt moves with a sensor
 * event.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SceneEngineTest {
    private GameEngine engine;
    private CoordinateNode ball;

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // The scene as a skin's scene layer starts it: from the theme's folder, whose
        // theme/scene.xml holds the scene's script.
        GameSurface surface = new GameSurface();
        surface.start(context, "stubs/server/skin/custom/background_effect/scene/res", false);
        engine = surface.getScene().getEngine();
        ball = new CoordinateNode(engine, 50, 50);
    }

    /**
     * A config with a background and, when asked, an overlay layer: the node tree a scene file
     * gives, its layers without nodes of their own.
     */
    private static ScriptNode config(boolean overlay) {
        ScriptNode root = new ScriptRootNode();
        root.getAttributes().put("version", "2");
        root.getChildren().add(new ScriptRootNode());
        if (overlay) {
            root.getChildren().add(new ScriptRootNode());
        }
        return root;
    }

    /** One frame as the scene surface draws it: background, overlay, then the scene update. */
    private void frame() {
        WidgetApp.markFrame();
        engine.getRootLayer().render(1080, 1920, 0f, null);
        if (engine.getOverlayLayer() != null) {
            engine.getOverlayLayer().drawFrame(1080, 1920, 0f, 0f, null);
        }
        engine.refreshScale();
    }

    @Test
    public void sceneFromConfigAdvancesFrameByFrame() throws Exception {
        engine.setConfig(config(false));
        assertTrue(engine.load(false));
        assertNotNull(engine.getRootLayer());
        assertNull(engine.getOverlayLayer());
        ball.bindScript("Ball");

        frame();
        assertEquals(10f, ball.getPosition().x, 0f);
        frame();
        frame();
        assertEquals(30f, ball.getPosition().x, 0f);
    }

    @Test
    public void tiltMovesTheLayerThatFollowsTheSensor() throws Exception {
        engine.setConfig(config(true));
        assertTrue(engine.load(false));
        assertNotNull(engine.getOverlayLayer());
        ball.bindScript("Ball");

        frame();
        assertEquals(0f, ball.getPosition().y, 0f);

        ShadowSensorManager sensors = Shadows.shadowOf((SensorManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {2f, 0f, 9.6f})
                .setTimestamp(1L)
                .build());
        frame();
        assertEquals(40f, ball.getPosition().y, 0f);
    }

    /** The surface paused, as its layer pauses it when the keyboard rests: the tilt no longer moves the layer. */
    @Test
    public void pausedSurfaceStopsFollowingTheSensor() throws Exception {
        GameSurface surface = new GameSurface();
        surface.start(RuntimeEnvironment.getApplication(), "stubs/server/skin/custom/background_effect/scene/res", false);
        engine = surface.getScene().getEngine();
        ball = new CoordinateNode(engine, 50, 50);
        engine.setConfig(config(true));
        assertTrue(engine.load(false));
        ball.bindScript("Ball");
        frame();

        surface.onPause();
        Shadows.shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                        .setValues(new float[] {2f, 0f, 9.6f})
                        .setTimestamp(1L)
                        .build());
        frame();
        assertEquals(0f, ball.getPosition().y, 0f);
    }

    /** The scene started as setUp starts it, from a copy of the theme whose scene.xml has one edit. */
    private void startEdited(String from, String to) throws Exception {
        String res = new File(folder.getRoot(), "res").getPath();
        FileUtils.copyDir("stubs/server/skin/custom/background_effect/scene/res", res);
        File xml = new File(res, "theme/scene.xml");
        String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains(from));
        Files.write(xml.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
        GameSurface surface = new GameSurface();
        surface.start(RuntimeEnvironment.getApplication(), res, false);
        assertNotNull(surface.getScene());
        engine = surface.getScene().getEngine();
        ball = new CoordinateNode(engine, 50, 50);
        engine.setConfig(config(false));
        assertTrue(engine.load(false));
        ball.bindScript("Ball");
    }

    @Test
    public void scriptTagFollowedOnItsLineByTheNextTag() throws Exception {
        startEdited("<Script name=\"wall.js\"/>\n", "<Script name=\"wall.js\"/>");
        frame();
        assertEquals(10f, ball.getPosition().x, 0f);
    }

    @Test
    public void ifNestedInASkippedElseIfStaysSkipped() throws Exception {
        startEdited("<Command target=\"x\" value=\"x+10\" />\n",
                "<IF judge=\"x&lt;1000\" />\n<Command target=\"x\" value=\"x+10\" />\n<ELSEIF judge=\"x&gt;-1\" />\n"
                        + "<IF judge=\"x&gt;-1\" />\n<Command target=\"x\" value=\"x+100\" />\n<ENDIF/>\n"
                        + "<Command target=\"x\" value=\"x+1000\" />\n<ENDIF/>\n");
        frame();
        assertEquals(10f, ball.getPosition().x, 0f);
    }

    /** The scene paused runs the script's onPause handler. */
    @Test
    public void pausedSceneRunsTheScriptsOnPause() throws Exception {
        // The pause reaches the script through the widget host of the keyboard's GL window.
        new widget.GLWidgetApp(RuntimeEnvironment.getApplication(), () -> { });
        startEdited("<Function action=\"onTouchDown\" args=\"\">",
                "<Function action=\"onPause\" args=\"\"><Command target=\"x\" value=\"1000\" /></Function>\n"
                        + "<Function action=\"onTouchDown\" args=\"\">");
        frame();
        assertEquals(10f, ball.getPosition().x, 0f);
        engine.pause();
        WidgetApp.getWidgetManager().flushQueued();
        frame();
        assertEquals(1010f, ball.getPosition().x, 0f);
    }

    /** A destroyed scene's script leaves the process-wide settings registry, so it is no longer kept or called. */
    @Test
    public void destroyedSceneLeavesTheSettingsRegistry() throws Exception {
        java.util.List<?> listeners = (java.util.List<?>) harness.Reflect.declaredField(
                app.script3.ValueRegistry.getInstance(), "listeners");
        startEdited("<Function action=\"onTouchDown\" args=\"\">",
                "<Function action=\"onSettingsChange\" args=\"\"><Command target=\"x\" value=\"x+1000\" /></Function>\n"
                        + "<Function action=\"onTouchDown\" args=\"\">");
        // The scene's layer, built last, listens for the settings its script handles.
        Object listener = listeners.get(listeners.size() - 1);
        engine.destroy();
        assertFalse(listeners.contains(listener));
    }

    /** Two script timers of the scene's init come due in one frame: each runs its task and the frames go on. */
    @Test
    public void twoTimersDueInOneFrameBothRun() throws Exception {
        String timer = "<ExperimentCallMethod target=\"T\" model=\"ObjectFactory\" method=\"Timer\"/>\n"
                + "<ExperimentCallMethod modelRef=\"T\" method=\"setDelay\" args=\"100\"/>\n"
                + "<ExperimentCallMethod modelRef=\"T\" method=\"setPeriod\" args=\"100000\"/>\n"
                + "<ExperimentCallMethod modelRef=\"T\" method=\"startOnce\" args=\"&quot;tick&quot;\"/>\n";
        // The timers post through the widget host of the keyboard's GL window.
        new widget.GLWidgetApp(RuntimeEnvironment.getApplication(), () -> { });
        startEdited("<Command target=\"x\" value=\"0\" /></Function>",
                "<Command target=\"x\" value=\"0\" />\n" + timer.replace("\"T\"", "\"t1\"") + timer.replace("\"T\"", "\"t2\"")
                        + "</Function>\n<Function action=\"tick\" args=\"\"><Command target=\"x\" value=\"x+1000\" /></Function>");
        frame();
        assertEquals(10f, ball.getPosition().x, 0f);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        WidgetApp.getWidgetManager().flushQueued();
        frame();
        frame();
        assertEquals(2030f, ball.getPosition().x, 0f);
    }

    /** A node that holds its own script: its functions run for the node of that name. */
    @Test
    public void nodesOwnScriptRunsForThatNode() throws Exception {
        startEdited("<Scene name=\"Ball\" model=\"keycap\"/>",
                "<Scene name=\"Ball\" model=\"keycap\"><Script><![CDATA[]]></Script>"
                        + "<Function action=\"init\" args=\"\"><ExperimentCallMethod model=\"Ball\" method=\"setY\" args=\"7\"/></Function></Scene>");
        assertEquals(7f, ball.getPosition().y, 0f);
    }
}
