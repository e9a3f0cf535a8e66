/*
 * Base for theme parsers: it keeps the script engine and, while being constructed, registers seven
 * helper objects under the names that scripts use to call them.
 */
package theme;

import app.scene.CanvasFunctions;
import app.script3.AngleFunctions;
import app.script3.ProductConfig;
import app.script3.SensorOrientation;
import app.script3.TimeFunctions;
import app.script3.ValueRegistry;
import app.validation.TemplateEngine;
import script.command.CommandKeywords;

// registers all scripting function helpers used by theme XML parsing
public abstract class ThemeScriptBase extends CommandKeywords {
    protected TemplateEngine scriptContext;

    protected ThemeScriptBase(TemplateEngine context) {
        this.scriptContext = context;
        // This runs inside the superclass constructor, so subclass fields such as the parser's
        // config are still unset while the helpers register.
        registerFunctions();
    }

    private void registerFunctions() {
        this.scriptContext.getRegistry().register("Math", new CanvasFunctions.MathFunctions());
        this.scriptContext.getRegistry().register("Calculate", new AngleFunctions());
        this.scriptContext.getRegistry().register("ThemeCommonUtils", new ThemeFunctions());
        this.scriptContext.getRegistry().register("SensorConverter", new SensorOrientation());
        this.scriptContext.getRegistry().register("Product", new ProductConfig());
        this.scriptContext.getRegistry().register("TimeDate", new TimeFunctions());
        // Settings is a shared singleton, so every engine registered here refers to the same
        // instance.
        this.scriptContext.getRegistry().register("Settings", ValueRegistry.getInstance());
    }
}
