package cn.evvitra.ad.inland.core.config;

/*
 * Stand-in for the Evvitra (Menta) ad SDK that the Evvitra TopOn adapters wrap; no registry serves
 * it. A placement request.
 */
public final class EvvitraSlotConfig {
    private final String slotId;
    private final int width;
    private final int height;

    private EvvitraSlotConfig(Builder builder) {
        slotId = builder.slotId;
        width = builder.width;
        height = builder.height;
    }

    public String getSlotId() {
        return slotId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static final class Builder {
        private String slotId = "";
        private int width;
        private int height;

        public Builder setSlotID(String id) {
            slotId = id == null ? "" : id;
            return this;
        }

        public Builder setSize(int w, int h) {
            width = w;
            height = h;
            return this;
        }

        public Builder setTolerateTime(float seconds) {
            return this;
        }

        public Builder setImageScale(int scale) {
            return this;
        }

        public EvvitraSlotConfig build() {
            return new EvvitraSlotConfig(this);
        }
    }
}
