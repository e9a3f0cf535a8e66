/*
 * Shows multi-line text as a texture on a child plane. The plane height comes from the line count.
 * On the first prepare, the outer plane adds one child mesh whose CallbackTexture renders the text
 * through TextRenderer at size 36 into a bitmap up to 1080 wide, and then resizes itself to the
 * screen size.
 */
package app.scene2;

import android.graphics.Bitmap;

import app.scene.GameEngine;
import app.scene3d.PlaneMesh;
import app.text.TextRenderer;
import render4.CallbackTexture;
import screen.ScreenMetrics;

/**
 * 文本精灵，格式化输入文本成为精灵来显示
 *
 */
public class TextSprite extends Actor {

    public TextSprite(GameEngine engine, String text) {
        super(engine);
        this.text = text;
        // Each line takes two 36-unit rows plus one extra row; for example, "a\nb" gives (2 × 2 +
        // 1) × 36 = 180. String.split drops trailing empty strings, so trailing newlines add no
        // height.
        final int height = (text.split("\n").length * 2 + 1) * 36;
        setNode(new PlaneMesh(1080, height) {
            @Override
            public void onPrepare() {
                super.onPrepare();
                // The flag makes the text child be added only once, even if onPrepare runs again.
                if (!TextSprite.this.rendered) {
                    TextSprite.this.rendered = true;
                    PlaneMesh mesh = new PlaneMesh(1080, height);
                    mesh.setTexture(new CallbackTexture(new CallbackTexture.BitmapProvider() {
                        @Override
                        public Bitmap getBitmap() {
                            // The bitmap is built only when the texture asks for it, reading the
                            // text field at that moment.
                            TextRenderer render = new TextRenderer();
                            render.setTextSize(36);
                            render.setAutoWidth(true);
                            render.setMaxWidth(1080);
                            render.setFixedHeight((int) height);
                            return render.render(TextSprite.this.text);
                        }
                    }));
                    addChild(mesh);
                    setSize(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
                }
            }
        });
    }

    private String text;
    private boolean rendered = false;
}
