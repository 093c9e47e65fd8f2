/*
 * Keeps one process-wide registry of Model objects, grouped by ModelType and told apart by name
 * within each group. getModel() creates models on demand through ModelFactory and puts each new
 * model in the current resumed or paused state. resume() and pause() pass lifecycle changes to the
 * models, starting time models before all others. onTimeTick() drives the time models and feeds
 * their timestamp to the moon phase models, and cleanup() destroys models that no longer have
 * listeners. create() must run before getInstance() returns anything but null.
 */
package com.samsung.android.watch.watchface.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.watch.watchface.util.WFLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ModelManager {
    private static final String TAG = "ModelManager";

    /**
     * Null until create() is called, so getInstance() returns null before that.
     */
    private static ModelManager sInstance;

    private static final int MSG_RESUME_MODELS_WITHOUT_TIME = 1;

    /**
     * One list per type; getModel() finds a model in its list by exact name.
     */
    protected Map<ModelType, List<Model>> mModels = new HashMap<ModelType, List<Model>>();

    protected Context mContext;
    /**
     * Set by resume() and pause(); setInitialVisibility() reads it so newly created models match
     * the current state.
     */
    private boolean visible = false;

    /**
     * Bound to the main looper, so the delayed resume of non-time models runs on the main thread.
     */
    private Handler modelResumeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MSG_RESUME_MODELS_WITHOUT_TIME) {
                resumeModelWithoutTime();
            }
        }
    };

    private ModelManager(Context context) {
        mContext = context;
    }

    public static ModelManager getInstance() {
        return sInstance;
    }

    /**
     * Later calls are ignored, so the context from the first call is kept.
     */
    public static void create(Context context) {
        WFLog.i(TAG, "create");
        if (sInstance != null) {
            return;
        }

        sInstance = new ModelManager(context);
    }

    /**
     * Resumes only ModelTime instances now and posts a message that resumes all other models 200
     * ms later.
     */
    public void resume() {
        visible = true;
        for (Map.Entry<ModelType, List<Model>> entry : mModels.entrySet()) {
            List<Model> entryList = entry.getValue();
            if (entryList != null) {
                for (Model model : entryList) {
                    if (model instanceof ModelTime)
                        model.resume();
                }
            }
        }
        modelResumeHandler.sendEmptyMessageDelayed(MSG_RESUME_MODELS_WITHOUT_TIME, 200);
    }

    private void resumeModelWithoutTime() {
        for (Map.Entry<ModelType, List<Model>> entry : mModels.entrySet()) {
            List<Model> entryList = entry.getValue();
            if (entryList != null) {
                for (Model model : entryList) {
                    if (!(model instanceof ModelTime))
                        model.resume();
                }
            }
        }
    }

    public void pause() {
        visible = false;
        for (Map.Entry<ModelType, List<Model>> entry : mModels.entrySet()) {
            List<Model> entryList = entry.getValue();
            if (entryList != null) {
                for (Model model : entryList) {
                    if (model instanceof ModelTime)
                        model.pause();
                }
            }
        }

        // If the delayed resume is still pending, the non-time models were never resumed, so
        // cancelling the message is enough and they are not paused. Otherwise they are paused
        // here.
        if (modelResumeHandler.hasMessages(MSG_RESUME_MODELS_WITHOUT_TIME)) {
            modelResumeHandler.removeMessages(MSG_RESUME_MODELS_WITHOUT_TIME);
        } else {
            for (Map.Entry<ModelType, List<Model>> entry : mModels.entrySet()) {
                List<Model> entryList = entry.getValue();
                if (entryList != null) {
                    for (Model model : entryList) {
                        if (!(model instanceof ModelTime))
                            model.pause();
                    }
                }
            }
        }
    }

    public void setActiveComplications(int slotId) {
    }

    /**
     * Passes the ambient flag to every registered model, time models included.
     */
    public void setAmbient(boolean enabled) {
        for (Map.Entry<ModelType, List<Model>> entry : mModels.entrySet()) {
            List<Model> entryList = entry.getValue();
            if (entryList != null) {
                for (Model model : entryList) {
                    model.setAmbient(enabled);
                }
            }
        }
    }

    /**
     * Creates the default TIME model on the first tick if nobody has asked for one yet, so a
     * timestamp is always produced.
     */
    public void onTimeTick(long milliseconds, boolean ambient) {
        List<Model> timeModelList = mModels.get(ModelType.TIME);
        if (timeModelList == null) {
            timeModelList = new ArrayList<>();
            mModels.put(ModelType.TIME, timeModelList);

            Model model = ModelFactory.createModel(ModelType.TIME, mContext, Model.DEFAULT_NAME);
            setInitialVisibility(model);
            timeModelList.add(model);
        }

        // Stays 0 unless the list holds a model named Model.DEFAULT_NAME. The last such model's
        // UTC seconds are used.
        long timeStampSec = 0L;

        for (Model model : timeModelList) {
            // The cast expects every entry in the TIME list to be a ModelTime, as ModelFactory
            // creates them.
            ModelTime timeModel = (ModelTime) model;
            timeModel.updateTime(milliseconds, ambient);

            if (timeModel.getName().equals(Model.DEFAULT_NAME)) {
                timeStampSec = timeModel.getUTCTimestampSecond();
            }
        }

        // Each moon phase model receives the UTC seconds taken from the default time model on this
        // tick.
        List<Model> moonphaseModelList = mModels.get(ModelType.MOONPHASE);
        if (moonphaseModelList != null) {
            for (Model moonphaseModel : moonphaseModelList) {
                ((ModelMoonphase) moonphaseModel).update(timeStampSec);
            }
        }
    }

    /**
     * Refreshes every LANGUAGE model, whatever its name.
     */
    public void onLocaleChanged() {
        List<Model> modelList = mModels.get(ModelType.LANGUAGE);
        if (modelList != null) {
            for (Model model : modelList) {
                ((ModelLanguage) model).updateLanguage();
            }
        }
    }

    /**
     * True while the type has a list. cleanup() removes lists once they are empty, and after that
     * this returns false.
     */
    public boolean isModelExists(ModelType type) {
        List<Model> modelList = mModels.get(type);
        return modelList != null;
    }

    public Model getModel(ModelType type) {
        return getModel(type, Model.DEFAULT_NAME);
    }

    /**
     * Returns the model with this name, creating it if it is missing. For example,
     * getModel(LANGUAGE, "a") followed by getModel(LANGUAGE, "b") leaves two models in the
     * LANGUAGE list, and a second call with "a" returns the first model again.
     */
    public Model getModel(ModelType type, String name) {
        Model model = null;
        boolean createModel = false;
        List<Model> modelList = mModels.get(type);
        if (modelList != null) {
            boolean exists = false;
            for (Model existing : modelList) {
                if (existing.getName().equals(name)) {
                    exists = true;
                    model = existing;
                    break;
                }
            }

            if (!exists) {
                createModel = true;
            }
        } else {
            createModel = true;
            modelList = new ArrayList<Model>();
            mModels.put(type, modelList);
        }

        // The new model is resumed or paused before it is added and returned, so a caller never
        // gets a model out of step with the display.
        if (createModel) {
            model = ModelFactory.createModel(type, mContext, name);
            setInitialVisibility(model);
            modelList.add(model);
        }

        return model;
    }

    /**
     * Repeats full passes over all types until a pass removes nothing. Each model without a
     * listener is taken out of its list before ModelFactory.destroyModel() is called on it.
     */
    public void cleanup() {
        WFLog.i(TAG, "start cleaning mModels.size(" + mModels.size() + ")");
        boolean removed;
        do {
            removed = false;
            Iterator<Map.Entry<ModelType, List<Model>>> it = mModels.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<ModelType, List<Model>> entry = it.next();
                ModelType type = entry.getKey();
                Iterator<Model> modelIterator = entry.getValue().iterator();
                while (modelIterator.hasNext()) {
                    Model m = modelIterator.next();
                    if (!m.hasListener()) {
                        modelIterator.remove();
                        ModelFactory.destroyModel(type, m);
                        removed = true;
                    }
                }
                // Empty lists are dropped so isModelExists() reports false for types that have no
                // models left.
                if (entry.getValue().size() == 0) {
                    it.remove();
                }
            }
        } while (removed);
        WFLog.e(TAG, "end cleaning mModels.size(" + mModels.size() + ")");
    }

    /**
     * Applies the manager's current visibility to a newly created model.
     */
    private void setInitialVisibility(Model model) {
        if (visible) {
            model.resume();
        } else {
            model.pause();
        }
    }
}
