package app.dallevo;

import app.util.CommonUtils;

public final class DeviceUpdateLambda extends f6.h_2 implements l6.p_2 {
    public final String key;
    public final c0.c_2 device;
    public Object result;

    public DeviceUpdateLambda(c0.c_2 device, String key, d6.e_2 completion) {
        super(2, completion);
        this.device = device;
        this.key = key;
    }

    /**
     * Builds a fresh instance bound to this editor and runs it at once. This instance's own result
     * stays untouched.
     */
    @Override
    public final Object f(Object editor, Object completion) {
        DeviceUpdateLambda lambda = (DeviceUpdateLambda) l((d6.e_2) completion, (c0.a_2) editor);
        b6.k_2 result = b6.k_2.a;
        lambda.n(result);
        return result;
    }

    @Override
    public final d6.e_2 l(d6.e_2 completion, Object editor) {
        DeviceUpdateLambda lambda = new DeviceUpdateLambda(device, key, completion);
        lambda.result = editor;
        return lambda;
    }

    @Override
    public final Object n(Object result) {
        c0.a_2 editor = (c0.a_2) this.result;
        // Checked before the editor is used, so any failure raised here leaves the editor
        // unchanged.
        CommonUtils.throwIfFailure(result);
        editor.c(device, key);
        return b6.k_2.a;
    }
}
