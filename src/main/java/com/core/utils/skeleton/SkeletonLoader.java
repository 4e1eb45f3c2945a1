/*
 * Loads Spine skeleton data whose region names are prefixed by the skeleton's name and an optional
 * side folder. read does the work for direct calls. As an AssetManager loader, loadAsync calls
 * read and parks the result in a field that loadSync hands back, relying on the manager calling
 * them in that order for one asset. LoadedSkeleton pairs the data with mixing state built once
 * from it.
 */
package com.core.utils.skeleton;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.attachments.AtlasAttachmentLoader;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.esotericsoftware.spine.utils.SkeletonDataLoader;

/**
 * Reads spine JSON skeletons whose attachment P of skeleton S lies in the atlas as region
 * "S/side/images/P", or "S/images/P" when side is null or has no such region. Without a side, an
 * attachment with no "S/images/P" region is left out. As an AssetManager loader it reads without a
 * side, from the atlas named by the parameter's atlasName.
 */
public class SkeletonLoader extends SkeletonDataLoader {
    /**
     * Holds one result between loadAsync and loadSync; it is cleared on hand-over so the loader
     * keeps no reference to it.
     */
    private SkeletonData data;

    public static class LoadedSkeleton {
        public SkeletonData skeletonData;
        /**
         * Shared by every actor of this skeleton and side.
         */
        public AnimationStateData stateData;

        public LoadedSkeleton(SkeletonData skeletonData) {
            this.skeletonData = skeletonData;
            this.stateData = new AnimationStateData(skeletonData);
        }
    }

    public SkeletonLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, SkeletonDataParameter parameter) {
        // The atlas named by atlasName must already be loaded in the manager, since get is called
        // with that name here.
        data = read(file, manager.get(parameter.atlasName, TextureAtlas.class), null);
    }

    @Override
    public SkeletonData loadSync(AssetManager manager, String fileName, FileHandle file, SkeletonDataParameter parameter) {
        SkeletonData result = data;
        data = null;
        return result;
    }

    /**
     * The skeleton's name is the file name without extension.
     */
    public static SkeletonData read(FileHandle file, TextureAtlas atlas, String side) {
        String name = file.nameWithoutExtension();
        SkeletonJson json = new SkeletonJson(new AtlasAttachmentLoader(atlas) {
            @Override
            public RegionAttachment newRegionAttachment(Skin skin, String attachment, String path) {
                // Returning null from the attachment loader makes Spine skip this attachment.
                String region = region(path);
                return region == null ? null : super.newRegionAttachment(skin, attachment, region);
            }

            @Override
            public MeshAttachment newMeshAttachment(Skin skin, String attachment, String path) {
                String region = region(path);
                return region == null ? null : super.newMeshAttachment(skin, attachment, region);
            }

            private String region(String path) {
                // Example: for knight.json, side "enemy" and path "sword", the region
                // "knight/enemy/images/sword" is tried first, then "knight/images/sword".
                if (side != null && atlas.findRegion(name + "/" + side + "/images/" + path) != null) {
                    return name + "/" + side + "/images/" + path;
                }
                // a side-less read of a skeleton drawn per side (the queued one) leaves such attachments out
                if (side == null && atlas.findRegion(name + "/images/" + path) == null) {
                    return null;
                }
                // With a side set, this fallback name is passed on even when the atlas has no such
                // region.
                return name + "/images/" + path;
            }
        });
        return json.readSkeletonData(file);
    }
}
