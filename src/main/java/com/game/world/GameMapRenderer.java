/*
 * Renders a Tiled map with the stage's batch and interleaves scene2d layer groups with it: each
 * non-tile, non-image layer whose name matches a UiLayer group draws that group at its place in
 * the layer order. Extra maps in scrollMaps are drawn at offsets. While any exist, object-layer
 * groups other than BackGround are deferred so they land over the extra maps' background tiles and
 * under their ForeGround layers. hitTest searches the same UiLayer groups for touch handling.
 */
package com.game.world;

import static com.badlogic.gdx.graphics.g2d.Batch.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapGroupLayer;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapImageLayer;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.core.util.LayerGroup;
import com.core.util.Screen;
import com.game.world.types.UiLayer;

public class GameMapRenderer extends OrthogonalTiledMapRenderer {

    /**
     * Cleared by setMap, so extra maps must be added again after each map change.
     */
    public Array<MapOffset> scrollMaps = new Array<>();
    Array<String> deferredLayers = new Array<>();

    public GameMapRenderer(TiledMap map, float unitScale, Batch batch) {
        super(map, unitScale, batch);
    }

    public Actor hitTest(float x, float y) {
        // Groups are tested in UiLayer declaration order and the first hit wins, so an earlier
        // layer shadows later ones at the same point; null means nothing was hit.
        for (UiLayer layer : UiLayer.values()) {
            LayerGroup group = layer.getLayer();
            if (group.getTouchable() == Touchable.disabled) {
                continue;
            }
            Actor hit = group.hit(x, y, group.isTouchable());
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    public void renderScrollLayers(MapOffset offset, boolean foreground) {
        for (MapLayer layer : offset.map.getLayers()) {
            if (!layer.isVisible()) {
                continue;
            }
            if (!(layer instanceof TiledMapTileLayer)) {
                continue;
            }
            // The foreground pass draws only the layer named ForeGround and the background pass
            // every other visible tile layer, so render draws each visible tile layer of an extra
            // map once per frame.
            if (foreground) {
                if (layer.getName().equals("ForeGround")) {
                    TiledMapTileLayer tileLayer = (TiledMapTileLayer) layer;
                    // The offset is in map units; at 48 pixels per unit offsetX 10 becomes a pixel
                    // offset of -480. The value stays set on the layer object after this call.
                    tileLayer.setOffsetX(-offset.offsetX * MapManager.pixelsPerUnit);
                    tileLayer.setOffsetY(-offset.offsetY * MapManager.pixelsPerUnit);
                    renderTileLayer(tileLayer);
                }
            } else {
                if (layer.getName().equals("ForeGround")) continue;
                TiledMapTileLayer tileLayer = (TiledMapTileLayer) layer;
                tileLayer.setOffsetX(-offset.offsetX * MapManager.pixelsPerUnit);
                tileLayer.setOffsetY(-offset.offsetY * MapManager.pixelsPerUnit);
                renderTileLayer(tileLayer);
            }
        }
    }

    @Override
    public void render() {

        beginRender();
        Color batchColor = batch.getColor();
        // Keeps the batch's rgb tint but forces full alpha before any layer is drawn.
        batch.setColor(batchColor.r, batch.getColor().g, batch.getColor().b, 1.0f);
        deferredLayers.clear();
        for (MapLayer layer : map.getLayers()) {
            renderMapLayer(layer);
        }

        for (int i = 0; i < scrollMaps.size; i++) {
            renderScrollLayers(scrollMaps.get(i), false);
        }

        // In map order, including object layers nested in group layers.
        for (String name : deferredLayers) {
            Group group = UiLayer.findByName(name);
            if (group != null) {
                group.draw(getBatch(), 1.0f);
                // Restores standard alpha blending after each group so a blend mode left by its
                // actors does not carry into the next draw.
                getBatch().setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            }
        }

        for (int i = 0; i < scrollMaps.size; i++) {
            renderScrollLayers(scrollMaps.get(i), true);
        }
        endRender();
    }

    @Override
    public void setMap(TiledMap map) {
        super.setMap(map);
        scrollMaps.clear();
    }

    @Override
    public void renderImageLayer(TiledMapImageLayer layer) {
        Color batchColor = batch.getColor();
        batchColor.a = 1;
        batch.setColor(batchColor);
        float color = Color.toFloatBits(batchColor.r, batchColor.g, batchColor.b, batchColor.a * layer.getOpacity());
        final float[] vertices = this.vertices;
        boolean followCamera = layer.getProperties().get("followCamera", Boolean.valueOf(false),
                Boolean.class);
        float windSpeed =
                layer.getProperties().get("wind", Float.valueOf(0), Float.class);
        // advance the stored wind offset by this frame's drift
        float offsetWind =
                layer.getProperties().get("windOffsetX", Float.valueOf(0), Float.class) + windSpeed * Gdx.graphics.getDeltaTime();
        // Storing the sum back in the layer's properties carries the drift into the next frame:
        // wind 30 with a 0.016 s frame adds 0.48 each frame, even when the region below is null.
        layer.getProperties().put("windOffsetX", offsetWind);

        TextureRegion region = layer.getTextureRegion();
        if (region == null) return;
        Texture texture = region.getTexture();
        // Repeat on the u axis lets the followCamera draw read source x beyond the region width
        // and tile horizontally; v is clamped.
        texture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.ClampToEdge);
        float x = layer.getX();
        float y = layer.getY();

        // Parallax 1 keeps the layer fixed to the map; with parallax 0.5 and a view x of 10, x1
        // gains 5, so the layer moves half as fast as the camera.
        float x1 = x * unitScale - viewBounds.x * (layer.getParallaxX() - 1);
        float y1 = y * unitScale - viewBounds.y * (layer.getParallaxY() - 1);
        float x2 = x1 + region.getRegionWidth() * unitScale;
        float y2 = y1 + region.getRegionHeight() * unitScale;

        imageBounds.set(x1, y1, x2 - x1, y2 - y1);
        if (followCamera) {
            // Source x in texture pixels combines the wind offset with half the parallax-scaled
            // camera x: view x 10, parallax 0.5 and unit scale 1/48 add 120, truncated to int.
            int newX = (int) (offsetWind + viewBounds.x * (layer.getParallaxX()) / unitScale / 2);
            int newY = -(int) (viewBounds.y * (layer.getParallaxY() - 1) / unitScale / 2);
            this.batch.draw(texture, viewBounds.x, viewBounds.y, 0, 0, Screen.getWidth() * unitScale, (int) Screen.getHeight() * unitScale, 1.0f, 1.0f, 0.0f, newX, newY, region.getRegionWidth(),
                    region.getRegionHeight(), false, false);
        } else {
            if (viewBounds.contains(imageBounds) || viewBounds.overlaps(imageBounds)) {
                float u1 = region.getU();
                // v1 takes V2 and v2 takes V, flipping the texture vertically for the y-up world.
                float v1 = region.getV2();
                float u2 = region.getU2();
                float v2 = region.getV();

                vertices[X1] = x1;
                vertices[Y1] = y1;
                vertices[C1] = color;
                vertices[U1] = u1;
                vertices[V1] = v1;

                vertices[X2] = x1;
                vertices[Y2] = y2;
                vertices[C2] = color;
                vertices[U2] = u1;
                vertices[V2] = v2;

                vertices[X3] = x2;
                vertices[Y3] = y2;
                vertices[C3] = color;
                vertices[U3] = u2;
                vertices[V3] = v2;

                vertices[X4] = x2;
                vertices[Y4] = y1;
                vertices[C4] = color;
                vertices[U4] = u2;
                vertices[V4] = v1;

                this.batch.draw(region.getTexture(), vertices, 0, 20);
            }
        }
    }

    @Override
    protected void renderMapLayer(MapLayer layer) {
        // Invisible layers and their children are skipped; group layers recurse so nested tile,
        // image and object layers render in map order.
        if (!layer.isVisible()) return;
        if (layer instanceof MapGroupLayer) {
            MapGroupLayer groupLayer = (MapGroupLayer) layer;
            for (MapLayer l : groupLayer.getLayers()) {
                if (l.isVisible()) renderMapLayer(l);
            }
        } else {
            if (layer instanceof TiledMapTileLayer) {
                renderTileLayer((TiledMapTileLayer) layer);
            } else if (layer instanceof TiledMapImageLayer) {
                renderImageLayer((TiledMapImageLayer) layer);
            } else {
                Group group = UiLayer.findByName(layer.getName());
                if (group != null) {
                    // Without extra maps, or for the layer named BackGround, the group draws at
                    // once; otherwise its name is queued and render draws it after the extra maps'
                    // background tiles.
                    if (scrollMaps.size == 0 || layer.getName().equals("BackGround")) {
                        group.draw(getBatch(), 1.0f);
                        getBatch().setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
                    } else {
                        deferredLayers.add(layer.getName());
                    }
                }
                renderObjects(layer);
            }
        }
    }

    /**
     * One extra map and its offset in map units; the fields are package-private, so only code in
     * com.game.world can fill them.
     */
    public static class MapOffset {
        float offsetX;
        float offsetY;
        TiledMap map;
    }
}
