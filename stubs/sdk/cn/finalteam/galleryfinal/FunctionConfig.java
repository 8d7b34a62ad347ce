// Stand-in for GalleryFinal's FunctionConfig (cn.finalteam.galleryfinal, an outside library no registry
// serves): the picker's options (crop and so on), made with its Builder.
package cn.finalteam.galleryfinal;

public class FunctionConfig {

    private boolean forceCrop;

    /** true: the picture goes through the crop step */
    public boolean isForceCropEdit() {
        return forceCrop;
    }

    public static class Builder {
        private final FunctionConfig config = new FunctionConfig();

        public Builder forceCropEdit(boolean forceCrop) {
            config.forceCrop = forceCrop;
            return this;
        }

        public FunctionConfig build() {
            return config;
        }
    }
}
