/*
 * Bundles a Watchface with its preview size and descriptive names, built through the nested
 * Builder. Building applies the size to the watchface at once via setNativeSize. The watchface and
 * size come from the Builder constructor, and any name left unset on the Builder stays null. Crop
 * mode, the result XML buffer and create() are passed straight to the watchface.
 */
package com.samsung.android.watch.watchface;

import android.util.Size;

import com.samsung.android.watch.watchface.stylize.ResultXmlBuffer;

public class PreviewWatchface {

    private final Watchface watchface;
    private final String resultXmlName;
    private final String settingXmlName;
    private final Size size;

    private final String name;
    private final String packageName;
    private final String className;

    /**
     * Runs only from Builder.build(), so each build() applies the size to the same watchface
     * again.
     */
    private PreviewWatchface(Builder builder) {
        this.watchface = builder.watchface;
        this.size = builder.size;
        this.watchface.setNativeSize(size);
        this.name = builder.name;
        this.settingXmlName = builder.settingXmlName;
        this.resultXmlName = builder.resultXmlName;
        this.packageName = builder.packageName;
        this.className = builder.className;
    }

    public Watchface getWatchface() {
        return watchface;
    }

    public Size getSize() {
        return size;
    }

    public String getName() {
        return name;
    }

    public String getSettingXmlName() {
        return settingXmlName;
    }

    public String getResultXmlName() {
        return resultXmlName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    /**
     * These forwarders change the wrapped watchface, and this object keeps no copy of the values.
     */
    public void setResultXmlBuffer(ResultXmlBuffer resultXmlBuffer) {
        watchface.setResultXmlBuffer(resultXmlBuffer);
    }

    public void setCropMode(boolean cropMode) {
        watchface.setCropMode(cropMode);
    }

    public void create() {
        watchface.create();
    }

    /**
     * Setters return this for chaining, and build() may be called more than once, each time
     * wrapping the same watchface in a new PreviewWatchface.
     */
    public static class Builder {
        private final Watchface watchface;
        private final Size size;

        private String name;
        private String resultXmlName;
        private String settingXmlName;

        private String packageName;
        private String className;

        public Builder(Watchface watchface, Size size) {
            this.watchface = watchface;
            this.size = size;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setSettingXmlName(String settingXmlName) {
            this.settingXmlName = settingXmlName;
            return this;
        }

        public Builder setResultXmlName(String resultXmlName) {
            this.resultXmlName = resultXmlName;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setClassName(String className) {
            this.className = className;
            return this;
        }

        public PreviewWatchface build() {
            return new PreviewWatchface(this);
        }
    }

}
