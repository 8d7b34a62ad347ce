// Stand-in for GalleryFinal's FunctionConfig (cn.finalteam.galleryfinal, an outside library no registry
// serves): the picker's options, set through its Builder. GalleryFinalManager crops on its own isCrop, so
// the option is taken and not used.
package cn.finalteam.galleryfinal;

public class FunctionConfig {

    public static class Builder {
        public Builder forceCropEdit(boolean forceCropEdit) {
            return this;
        }
    }
}
