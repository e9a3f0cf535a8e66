/*
 * Turns a theme descriptor XML into a tree of ScriptNodes and registers the scripted functions it
 * declares with the engine. loadTheme opens the descriptor from a file or the assets, passes it
 * through ThemeScriptInliner and hands the result to parseStream, which walks pull-parser events.
 * Tags in the config's element names become reflectively built nodes, tracked in ParseState. Other
 * tags become pending Commands, globals, a model name or Function boundaries. At each Function end
 * tag, the pending commands are copied and registered under the model name, action and args.
 */
package theme;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import app.script.Command;
import app.script.ScriptValue;
import app.touch.BitmapLoader;
import app.script2.ThemeScriptInliner;
import app.validation.TemplateEngine;
import script.command.CommandKeywords;
import script.command.ScriptNode;
import script.command.ScriptRootNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// core XML parser for theme scripts; builds engine nodes and registers functions
public class ThemeXmlParser
        extends ThemeScriptBase {
    private ThemeConfig config;
    /**
     * Engine registrations, globals and model names are logged only when this is true.
     */
    private static boolean debug = false;
    private static String TAG = "ThemeXMLParser";

    public ThemeXmlParser(TemplateEngine context, ThemeConfig configRef) {
        super(context);
        this.config = configRef;
    }

    /**
     * The class named by the config prefix plus the tag name must have a public static
     * create(XmlPullParser, ScriptNode). It receives the current node as parent, and the new node
     * becomes current. Any reflection failure propagates and makes loadTheme return null.
     */
    private void createNode(XmlPullParser parser, ParseState state, ParseListener listener) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> clazz = Class.forName(this.config.getClassPrefix() + parser.getName());
        Method createMethod = clazz.getMethod("create", new Class[]{XmlPullParser.class, ScriptNode.class});
        ScriptNode newNode = (ScriptNode) createMethod.invoke(null, new Object[]{parser, state.current});
        if (listener != null) {
            listener.onNodeAdded(newNode);
        }
        state.previous = state.current;
        state.current = newNode;
    }

    private void popNode(ParseListener listener, ParseState state) {
        ScriptNode finishedNode = state.current;
        if (listener != null) {
            listener.onNodeRemoved(finishedNode);
        }
        // Steps back one level: previous becomes the restored node's parent, keeping the pair one
        // level apart for the next pop.
        state.current = state.previous;
        state.previous = state.current.getParent();
    }

    private void registerFunction(XmlPullParser parser, ParseState state, List<Command> pendingCommands) {
        if (!"Function".equals(parser.getName())) {
            return;
        }
        // Copied because pendingCommands is cleared at the next Function start tag, which would
        // otherwise empty the registered list.
        List<Command> commandsCopy = new ArrayList<>();
        commandsCopy.addAll(pendingCommands);
        if (debug) {
            Log.d(TAG, "engine register (name:" + state.modelName + " ,action:" + state.action + " ,command count:" + commandsCopy.size() + ")");
        }
        this.scriptContext.registerFunction(state.modelName, state.action, state.args, commandsCopy);
    }

    private String lookupCommandClass(String name) {
        return (String) CommandKeywords.commandClasses.get(name);
    }

    private ScriptNode pushRoot(ParseState state, ParseListener listener) {
        ScriptNode root = new ScriptRootNode();
        state.previous = state.current;
        state.current = root;
        if (listener != null) {
            listener.onRootStart();
        }
        return root;
    }

    private ScriptNode finishRoot(ParseState state, ParseListener listener) {
        // Returns the root's first child, detached from the root, so the document is expected to
        // hold at least one configured element; any later top-level element is left out of the
        // result.
        ScriptNode rootChildren = state.current.getChildren().get(0);
        rootChildren.setParent(null);
        if (listener != null) {
            listener.onRootEnd();
        }
        return rootChildren;
    }

    private void handleStartTag(XmlPullParser parser, ParseState state, List<Command> pendingCommands) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Keyword tags are checked first. Each becomes a Command via a static
        // create(XmlPullParser, int) on a class found through commandClasses, and it is passed its
        // index in the pending list, so a function's third command gets 2.
        if (CommandKeywords.keywords.contains(parser.getName())) {
            Class<?> clazz = Class.forName("com.baidu.facemoji.glframework.theme3d.scriptengine.script.CommandParser." + lookupCommandClass(parser.getName()));
            Method createCommand = clazz.getMethod("create", new Class[]{XmlPullParser.class, Integer.TYPE});
            Command instance = (Command) createCommand.invoke(null, new Object[]{parser, pendingCommands.size()});
            pendingCommands.add(instance);
        } else if ("Script".equals(parser.getName())) {
            // The model name comes from the enclosing node, so a Script tag must sit inside a
            // configured element.
            state.modelName = state.current.getName();
            if (debug) {
                Log.d(TAG, "set model name:" + state.modelName);
            }
        } else if ("GlobalVar".equals(parser.getName())) {
            String variableName = parser.getAttributeValue(null, "name");
            String variableType = parser.getAttributeValue(null, "type");
            String variableValue = parser.getAttributeValue(null, "value");
            ScriptValue globalValue = new ScriptValue(variableType, variableValue);
            if (debug) {
                Log.d(TAG, "engine add global (name:" + variableName + " ,type:" + parser.getAttributeValue(null, "type") + " ,value:" + parser.getAttributeValue(null, "value") + ")");
            }
            this.scriptContext.setGlobal(variableName, globalValue);
        } else if ("Function".equals(parser.getName())) {
            // Starting a function discards commands gathered since the last one and records its
            // action and args for registerFunction.
            pendingCommands.clear();
            state.action = parser.getAttributeValue(null, "action");
            state.args = parser.getAttributeValue(null, "args");
        }
    }

    private ScriptNode parseStream(InputStream input, ParseListener listener) throws IOException, ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException, XmlPullParserException {
        ScriptNode rootNode;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(input, "UTF-8");
        ParseState state = new ParseState(null);
        ArrayList<Command> pendingCommands = new ArrayList<>();
        int eventType = parser.getEventType();
        // Event codes follow XmlPullParser: 0 is start document, 1 end document, 2 start tag and 3
        // end tag; text and other events are skipped.
        while (eventType != 1) {
            switch (eventType) {
                case 0:
                    pushRoot(state, listener);
                    break;
                case 2:
                    // The same element-name test decides the node path on both start and end tags,
                    // so each createNode is paired with a popNode.
                    if (this.config.getElementNames().contains(parser.getName())) {
                        createNode(parser, state, listener);
                    } else {
                        handleStartTag(parser, state, pendingCommands);
                    }
                    break;
                case 3:
                    if (this.config.getElementNames().contains(parser.getName())) {
                        popNode(listener, state);
                    } else {
                        registerFunction(parser, state, pendingCommands);
                    }
                    break;
            }
            eventType = parser.next();
        }
        rootNode = finishRoot(state, listener);
        return rootNode;
    }

    public ScriptNode loadTheme(String rootPrefix, Context ctx, boolean useAssets, ParseListener listener) {
        ScriptNode rootNode = null;
        // Returns null when the file is missing, or in asset mode when the context is null or the
        // asset cannot be opened.
        File descriptorFile = new File(rootPrefix, this.config.getFileName());
        if (!useAssets) {
            if (!descriptorFile.exists()) {
                return rootNode;
            }
        } else if (ctx == null || !BitmapLoader.canOpenAsset(ctx, descriptorFile.getPath())) {
            return rootNode;
        }
        InputStream asset;
        // Tracks the stream opened last, first the raw one and then the inlined one, so the
        // handlers below close that stream.
        InputStream expanded = null;
        try {
            try {
                asset = useAssets ? ctx.getAssets().open(descriptorFile.getPath()) : new FileInputStream(descriptorFile);
                expanded = asset;
                InputStream withScripts = ThemeScriptInliner.inlineScripts(asset, rootPrefix);
                expanded = withScripts;
                rootNode = parseStream(withScripts, listener);
                if (expanded != null) {
                    try {
                        expanded.close();
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }
                }
                expanded = null;
            } catch (Exception e) {
                e.printStackTrace();
                if (expanded != null) {
                    try {
                        expanded.close();
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }
                }
                expanded = null;
            }
        } catch (Throwable t) {
            if (expanded != null) {
                try {
                    expanded.close();
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
            throw t;
        }
        return rootNode;
    }

    /**
     * Optional callbacks: onRootStart at document start, onNodeAdded and onNodeRemoved as
     * configured elements open and close, and onRootEnd after parsing.
     */
    public interface ParseListener {
        void onNodeAdded(ScriptNode node);

        void onNodeRemoved(ScriptNode node);

        void onRootStart();

        void onRootEnd();
    }

    /**
     * The mutable cursor for one parse: the current and previous nodes, plus the model name,
     * action and args of the function being read.
     */
    private class ParseState {
        ScriptNode current;
        ScriptNode previous;
        String modelName;
        String action;
        String args;

        public ParseState(ScriptNode current) {
            this.previous = null;
            this.modelName = null;
            this.action = null;
            this.args = null;
            this.current = current;
        }
    }
}
