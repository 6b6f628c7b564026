package app.dallevo;

import app.util.CommonUtils;

public final class RemoveDeviceLambda extends f6.h_2 implements l6.p_2 {
    public final c0.c_2 device;
    public Object result;

    public RemoveDeviceLambda(c0.c_2 device, d6.e_2 completion) {
        super(2, completion);
        this.device = device;
    }

    /**
     * Runs a fresh copy bound to the given editor immediately. The copy's n does the edit.
     */
    @Override
    public final Object f(Object editor, Object completion) {
        RemoveDeviceLambda lambda = (RemoveDeviceLambda) l((d6.e_2) completion, (c0.a_2) editor);
        b6.k_2 result = b6.k_2.a;
        lambda.n(result);
        return result;
    }

    @Override
    public final d6.e_2 l(d6.e_2 completion, Object editor) {
        RemoveDeviceLambda lambda = new RemoveDeviceLambda(device, completion);
        lambda.result = editor;
        return lambda;
    }

    @Override
    public final Object n(Object result) {
        c0.a_2 editor = (c0.a_2) this.result;
        // Checked first, so a failure stops both editor.b() and the removal.
        CommonUtils.throwIfFailure(result);
        editor.b();
        editor.a.remove(device);
        return b6.k_2.a;
    }
}
