package com.mideto;

public class ExtendedRequest extends BoundedLabel {
    public ExtendedRequest(int requestCode, int commandCode, EnumResolver versionResolver) {
        super(requestCode, commandCode, versionResolver);
    }

    public ExtendedRequest(EnumResolver versionResolver) {
        super(versionResolver);
    }
}
