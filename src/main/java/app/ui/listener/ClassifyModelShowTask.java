package app.ui.listener;

import com.ixderex.phonecut_t.ClassifyModelShowActivity;

import java.util.List;

/**
 * Captures the arguments so that saveMembranes can run later as a Runnable, with position and name
 * fixed at construction. The lists are kept by reference, so changes made to them before run()
 * still show.
 */
public class ClassifyModelShowTask implements Runnable {
    private final ClassifyModelShowActivity activity;
    private final int position;
    private final String name;
    private final List listA;
    private final List listB;
    private final List listC;
    private final List listD;
    private final List listE;
    private final List listF;
    private final List listG;
    private final List listH;
    private final List listI;

    public ClassifyModelShowTask(ClassifyModelShowActivity activity, int position, String name,
            List listA, List listB, List listC, List listD, List listE, List listF,
            List listG, List listH, List listI) {
        this.activity = activity;
        this.position = position;
        this.name = name;
        this.listA = listA;
        this.listB = listB;
        this.listC = listC;
        this.listD = listD;
        this.listE = listE;
        this.listF = listF;
        this.listG = listG;
        this.listH = listH;
        this.listI = listI;
    }

    @Override
    public void run() {
        ClassifyModelShowActivity.saveMembranes(this.activity, this.position, this.name, this.listA, this.listB,
                this.listC, this.listD, this.listE, this.listF, this.listG, this.listH, this.listI);
    }
}
