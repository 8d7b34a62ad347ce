// Stand-in for GalleryFinal's FunctionConfig (cn.finalteam.galleryfinal, an outside library no registry
// serves): the picker's options, set through its Builder. Only the crop option is used here.
package cn.finalteam.galleryfinal;

public class FunctionConfig {

    public static class Builder {
        private boolean forceCropEdit;

        /** true: the crop screen always opens */
        public Builder forceCropEdit(boolean forceCropEdit) {
            this.forceCropEdit = forceCropEdit;
            return this;
        }
    }
}
