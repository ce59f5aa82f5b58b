/*
 * Builds and drives the top menu of a ScopeView: thirteen ShapeView buttons that share one text
 * paint and one fill paint. addButton toggles a cursor group of seven buttons, and viewButton
 * toggles a resize group made of resizeButton and the three align buttons. applyTheme recolours
 * the two paints and sets every button's outline from the current background setting, while
 * listeners on the view and on Config link the menu to outside events. onTouch tests the buttons
 * in a fixed order, runs the first match, then hides both groups. Showing either group restarts
 * one shared timer that fires after 2.5 s.
 */
package com.mideto;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.jnia;

import java.util.Collections;
import java.util.List;
import java.util.Timer;

/**
 * Класс для контроля состояния и отображения кнопок верхнего меню в интерфейсе приложения.
 * Обрабатывает создание кнопок, обновление их внешнего вида, а также реакцию на касания пользователя,
 * включая логику сворачивания/разворачивания групп кнопок и управление отображением кросс-курсоров и т.п.
 */
public class TopMenuController {

    // Основные цвета для отрисовки кнопок
    public int backColor;
    /**
     * Set only by applyTheme and copied into textPaint: black on a white background, otherwise the
     * topMenuBtnColor resource.
     */
    public int textColor;

    // Цвет фона для автоматического режима
    public int automotiveBackColor;

    // Таймер для скрытия определённых кнопок
    public volatile Timer hideTimer = null;

    // Кнопки верхнего меню
    public final ShapeView addButton;
    public final ShapeView viewButton;
    public final ShapeView resizeButton;
    public final ShapeView hCursorButton;
    public final ShapeView vCursorButton;
    public final ShapeView flagButton;
    public final ShapeView labelButton;
    public final ShapeView orderButton;
    public final ShapeView versionButton;
    public final ShapeView cursor360Button;

    /**
     * These three appear and disappear with resizeButton; setAlignVisible changes only their
     * enabled flag.
     */
    public final ShapeView align1Button;
    public final ShapeView align2Button;
    public final ShapeView align3Button;

    public boolean enabled = true;

    public final PointF touchPoint;

    public volatile float scaleFactor;

    // Основное представление, на котором отображаются кнопки
    public final ScopeView view;

    // Кисти для текста и заливки
    public final Paint textPaint;
    /**
     * Every button holds these same two paint objects, so one setColor call recolours text or fill
     * across the whole menu.
     */
    public final Paint fillPaint;

    /**
     * Конструктор контроллера верхнего меню.
     * Создаёт и инициализирует кнопки, устанавливает слушателей и применяет текущую тему.
     *
     * @param view основное представление, в котором располагается меню
     */
    public TopMenuController(ScopeView view) {
        // Настройка кистей для рисования
        fillPaint  = DrawUtils.makePaint(Color.WHITE, Paint.Style.FILL, 1, 255);
        // A separate object with the same arguments as fillPaint, so text and fill colours can
        // diverge when applyTheme sets them to textColor and backColor.
        textPaint  = DrawUtils.makePaint(Color.WHITE, Paint.Style.FILL, 1, 255);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DrawUtils.dpToPx(12));

        // It must be assigned before setCursorsVisible and setResizeVisible run below, because
        // both call view.postInvalidate.
        this.view = view;

        // Создаём основные кнопки верхнего меню
        addButton = new ShapeView(R.drawable.btn_add); // кнопка добавления
        addButton.setPaints(textPaint,fillPaint, null);
        addButton.cornerRadius = DrawUtils.dpToPx(3);

        hCursorButton = new ShapeView(R.drawable.btn_h_cursor); // кнопка горизонтального курсора
        hCursorButton.setPaints(textPaint,fillPaint, null);
        hCursorButton.cornerRadius = DrawUtils.dpToPx(3);

        vCursorButton = new ShapeView(R.drawable.btn_v_cursor); // кнопка вертикального курсора
        vCursorButton.setPaints(textPaint,fillPaint, null);
        vCursorButton.cornerRadius = DrawUtils.dpToPx(3);

        flagButton = new ShapeView(R.drawable.btn_flag); // кнопка отображения флага
        flagButton.setPaints(textPaint,fillPaint, null);
        flagButton.cornerRadius = DrawUtils.dpToPx(3);

        labelButton = new ShapeView(R.drawable.btn_label); // кнопка лэйблов
        labelButton.setPaints(textPaint,fillPaint, null);
        labelButton.cornerRadius = DrawUtils.dpToPx(3);

        orderButton = new ShapeView(R.drawable.ic_view_cylinder_order_24dp); // кнопка  отображения последовательности цилиндров - Firing Order
        orderButton.setPaints(textPaint,fillPaint, null);
        orderButton.cornerRadius = DrawUtils.dpToPx(3);

        versionButton  = new ShapeView("1.2.3"); // кнопка с текстовой подписью
        versionButton.setPaints(textPaint,fillPaint, null);
        // Only this text button sets autoSize; all the others are built from drawable icons.
        versionButton.autoSize = true;
        versionButton.cornerRadius = DrawUtils.dpToPx(3);

        cursor360Button  = new ShapeView(R.drawable.btn_360_cursor); // кнопка кругового курсора
        cursor360Button.setPaints(textPaint,fillPaint, null);
        cursor360Button.cornerRadius = DrawUtils.dpToPx(3);

        viewButton = new ShapeView(R.drawable.btn_view); // кнопка показа группы кнопок изменения размера и выравнивания
        viewButton.setPaints(textPaint,fillPaint, null);
        viewButton.cornerRadius = DrawUtils.dpToPx(3);

        resizeButton = new ShapeView(R.drawable.btn_resize); // кнопка изменения размера
        resizeButton.setPaints(textPaint,fillPaint, null);
        resizeButton.cornerRadius = DrawUtils.dpToPx(3);

        // выравнивание кнопок меню
        align1Button = new ShapeView(R.drawable.btn_align_1); // кнопка выравнивания 1
        align1Button.setPaints(textPaint,fillPaint, null);
        align1Button.cornerRadius = DrawUtils.dpToPx(3);

        align2Button = new ShapeView(R.drawable.btn_align_2); // кнопка выравнивания 2
        align2Button.setPaints(textPaint,fillPaint, null);
        align2Button.cornerRadius = DrawUtils.dpToPx(3);

        align3Button = new ShapeView(R.drawable.btn_align_3); // кнопка выравнивания 3
        align3Button.setPaints(textPaint,fillPaint, null);
        align3Button.cornerRadius = DrawUtils.dpToPx(3);

        // Подписка на события представления
        view.addListener(new ScopeViewUpdater(this, 2));
        
        // Подписка на изменения конфигурации
        ViewEventDispatcher configListener = new ViewEventDispatcher(this, 0x10);
        // Registers with the shared Config so its events reach this controller through a
        // ViewEventDispatcher built with code 0x10.
        Config.addListener(configListener);

        // Изначально все меню кнопки скрыты
        setCursorsVisible(false);
        // Both calls pass false, so no hide timer is started during construction.
        setResizeVisible(false);

        touchPoint = new PointF();

        // Runs last, after every button and both paints exist, since applyTheme touches all of
        // them.
        applyTheme(); // применить тему (тёмная/светлая)
    }

    /**
     * Применяет соответствующую тему (светлую или тёмную) к кнопкам меню.
     */
    public final void applyTheme() {
        // whiteBackground is read on each call, so calling applyTheme again switches the whole
        // menu between the two branches.
        if (Config.getInstance().whiteBackground) {
            // Светлая тема
            textColor = Color.BLACK;
            backColor = Color.WHITE;
            automotiveBackColor = Color.WHITE;

            // On a white background each button gets textPaint as its outline and a grayscale
            // icon; the dark branch sets the outline to null and clears grayscale.
            viewButton.strokePaint = textPaint;
            viewButton.setGrayscale(true);

            resizeButton.strokePaint = textPaint;
            resizeButton.setGrayscale(true);

            vCursorButton.strokePaint = textPaint;
            vCursorButton.setGrayscale(true);

            flagButton.strokePaint = textPaint;
            flagButton.setGrayscale(true);

            hCursorButton.strokePaint = textPaint;
            hCursorButton.setGrayscale(true);

            align1Button.strokePaint = textPaint;
            align1Button.setGrayscale(true);

            align2Button.strokePaint = textPaint;
            align2Button.setGrayscale(true);

            align3Button.strokePaint = textPaint;
            align3Button.setGrayscale(true);

            addButton.strokePaint = textPaint;
            addButton.setGrayscale(true);

            cursor360Button.strokePaint = textPaint;
            cursor360Button.setGrayscale(true);

            // The text button gets no setGrayscale call in either branch; only its outline
            // changes.
            versionButton.strokePaint = textPaint;

            orderButton.setGrayscale(true);
            orderButton.strokePaint = textPaint;

            labelButton.setGrayscale(true);
            labelButton.strokePaint = textPaint;

        } else {
            // Тёмная тема
            textColor = App.appContext.getResources().getColor(R.color.topMenuBtnColor);
            // Dark theme colours come from app resources through App.appContext rather than fixed
            // Color constants.
            backColor = App.appContext.getResources().getColor(R.color.topMenuBtnBack);
            automotiveBackColor = App.appContext.getResources().getColor(R.color.topMenuAutomotiveBtnBack);

            viewButton.strokePaint = null;
            viewButton.setGrayscale(false);

            resizeButton.strokePaint = null;
            resizeButton.setGrayscale(false);

            vCursorButton.strokePaint = null;
            vCursorButton.setGrayscale(false);

            flagButton.strokePaint = null;
            flagButton.setGrayscale(false);

            hCursorButton.strokePaint = null;
            hCursorButton.setGrayscale(false);

            align1Button.strokePaint = null;
            align1Button.setGrayscale(false);

            align2Button.strokePaint = null;
            align2Button.setGrayscale(false);

            align3Button.strokePaint = null;
            align3Button.setGrayscale(false);

            addButton.strokePaint = null;
            addButton.setGrayscale(false);

            cursor360Button.strokePaint = null;
            cursor360Button.setGrayscale(false);

            versionButton.strokePaint = null;

            orderButton.setGrayscale(false);
            orderButton.strokePaint = null;

            labelButton.setGrayscale(false);
            labelButton.strokePaint = null;
        }

        // Runs after either branch, so both shared paints always end up with the colours chosen
        // above.
        textPaint.setColor(textColor);
        fillPaint.setColor(backColor);
    }

    /**
     * Обработка касания пользователя по кнопкам меню.
     * В зависимости от нажатой кнопки - вызывает соответствующее действие.
     *
     * @param x координата X касания
     * @param y координата Y касания
     * @return true, если касание было обработано
     */
    public final boolean onTouch(float x, float y) {
        // Starts true and is cleared only when the flag branch is refused or no button is hit; the
        // three paid overlay branches return false on their own.
        boolean handled = true;
        // Only the first button in this chain whose area contains the point acts.
        if (addButton.contains(x, y)) {
            // Uses hCursorButton.visible as the state of the whole cursor group and closes the
            // resize group; the early return skips the hide-all at the end, so the group stays
            // open.
            setCursorsVisible(!this.hCursorButton.visible);
            setResizeVisible(false);
            return true;
        } else if (hCursorButton.contains(x, y)) {
            // Each tap adds a new horizontal cursor overlay.
            HorizontalCursorOverlay horizontalCursor = new HorizontalCursorOverlay(view);
            view.addOverlay(horizontalCursor);
        } else if (vCursorButton.contains(x, y)) {
            for(GraphLayer vc : view.overlays) {
                // Overlays whose getThreshold(100) equals 3.0 are cast to MeasureCursorView; every
                // matching overlay in the list is updated.
                if(vc.getThreshold(100) == 3.0) {
                    MeasureCursorView vc2 = (MeasureCursorView)vc;
                    ChartView vw = view;
                    // Modes 0 and 2 activate only the first cursor and place it mid-plot, with the
                    // second cursor a quarter-width from the right. For example, leftPad 40,
                    // widthScale 800 and rightPad 840 give centres 440 and 640, and pixelToTime
                    // turns them into lastX.
                    if(vc2.cursorMode == 0 || vc2.cursorMode == 2) {
                        ((TouchCursor)vc2.cursors.get(0)).setActive(true);
                        ((TouchCursor)vc2.cursors.get(1)).setActive(false);
                        vc2.activeCursor = (TouchCursor) vc2.cursors.get(0);
                        ((TouchCursor)vc2.cursors.get(0)).center = vw.widthScale / 2.0F + vw.leftPad;
                        ((TouchCursor)vc2.cursors.get(1)).center = vw.rightPad - vw.widthScale / 4.0F;
                        ((TouchCursor)vc2.cursors.get(0)).lastX = vw.pixelToTime((float) ((TouchCursor)vc2.cursors.get(0)).center);
                        ((TouchCursor)vc2.cursors.get(1)).lastX = vw.pixelToTime((float) ((TouchCursor)vc2.cursors.get(1)).center);
                        // The graph button's active flag simply mirrors the result of this feature
                        // check.
                        boolean visibleBtn = FeatureGate2.checkFeature(1595814168L, false);
                        if(visibleBtn) {
                            vc2.graphButton.setActive(true);
                        }
                        else {
                            vc2.graphButton.setActive(false);
                        }
                    } else if(vc2.cursorMode == 1) {
                        if(((TouchCursor)vc2.cursors.get(0)).active) {
                            ((TouchCursor)vc2.cursors.get(1)).setActive(true);
                            ((TouchCursor)vc2.cursors.get(1)).center = vw.rightPad - vw.widthScale / 4.0F;
                            ((TouchCursor)vc2.cursors.get(1)).lastX = vw.pixelToTime((float) ((TouchCursor)vc2.cursors.get(1)).center);
                        } else {
                            ((TouchCursor)vc2.cursors.get(0)).setActive(true);
                            ((TouchCursor)vc2.cursors.get(0)).center = vw.rightPad - vw.widthScale / 4.0F;
                            ((TouchCursor)vc2.cursors.get(0)).lastX = vw.pixelToTime((float) ((TouchCursor)vc2.cursors.get(0)).center);
                        }
                    }
                }
            }
        } else if (flagButton.contains(x, y))  {
            // A marker is added only while the app is not shut down and this feature check passes.
            if (!App.isShutdown()
                    && MainActivity.getInstance().isFeatureEnabled(1591, 1690387200L, true)) {
                for(GraphLayer vw : this.view.overlays) {
                    // Overlays whose getThreshold(100) equals 7.0 are treated as MarkerOverlay2.
                    if(vw.getThreshold(100) == 7.0) {
                        MarkerOverlay2 vw2 = (MarkerOverlay2)vw;
                        List markers = vw2.markers;
                        AxisRange range = this.view.touchController.viewport;
                        // The variable min holds yMax, so center = (yMin - yMax) / 2 + yMax; for
                        // example, yMin -2 and yMax 6 give (-8) / 2 + 6 = 2.
                        double min = range.yMax;
                        // Маркер ставится посередине видимого диапазона
                        float center = (float) ((range.yMin - min) / 2.0 + min);
                        // The Marker is an inner-class instance bound to this overlay, and the
                        // list is re-sorted with SortComparator(2) after each add.
                        markers.add(vw2.new Marker(center));
                        Collections.sort(vw2.markers, new SortComparator(2));
                        this.view.postInvalidate();
                    }
                }
            } else {
                // The tap counts as not handled, but the code after the chain still hides both
                // groups.
                handled = false;
            }
        } else if (labelButton.contains(x, y)) {
            RulerOverlay overlayRuler = new RulerOverlay(view, true);
            this.view.addOverlay(overlayRuler);
        } else if (orderButton.contains(x, y)) {
            jnia bridge = jnia.instance; // чтение поля инициализирует класс jnia
            // The order, version and 360 buttons each require feature value 2005 to equal 1.
            // Otherwise a purchase toast is shown and the early return skips the hide-all, so the
            // menu stays visible.
            if ((int) MainActivity.getInstance().getFeatureValue(2005) != 1) {
                App.showToastResource(R.string.need_purchase_auto_module);
                return false;
            }
            FourStrokeGraph overlayFourStroke = new FourStrokeGraph(view);
            view.addOverlay(overlayFourStroke);
        } else if (versionButton.contains(x, y)) {
            jnia bridge = jnia.instance; // чтение поля инициализирует класс jnia
            if ((int) MainActivity.getInstance().getFeatureValue(2005) != 1) {
                App.showToastResource(R.string.need_purchase_auto_module);
                return false;
            }
            CursorGraphView cursorGraphOverlay = new CursorGraphView(view);
            view.addOverlay(cursorGraphOverlay);
        } else if (cursor360Button.contains(x, y)) {
            jnia bridge = jnia.instance; // чтение поля инициализирует класс jnia
            if ((int) MainActivity.getInstance().getFeatureValue(2005) != 1) {
                App.showToastResource(R.string.need_purchase_auto_module);
                return false;
            }
            PistonCycleGraph pistonCycleGraph = new PistonCycleGraph(view);
            view.addOverlay(pistonCycleGraph);
        } else if (viewButton.contains(x, y)) {
            // Mirrors the add branch: resizeButton.visible is the group state, the cursor group is
            // closed, and the early return keeps the resize group open.
            setResizeVisible(!resizeButton.visible);
            setCursorsVisible(false);
            return true;
        } else if (resizeButton.contains(x, y)) {
            view.touchController.autoScaleAndRefresh();
        } else if (align1Button.contains(x, y)) {
            // The align buttons pass 0, 1 and 2 to arrangeTraces in that order.
            view.arrangeTraces(0);
        } else if (align2Button.contains(x, y)) {
            view.arrangeTraces(1);
        } else if (align3Button.contains(x, y)) {
            view.arrangeTraces(2);
        } else {
            handled = false;
        }

        // Every path that reaches this point hides both groups. Because false schedules nothing,
        // any hide timer already running is left to fire.
        this.setCursorsVisible(false);
        this.setResizeVisible(false);
        return handled;
    }

    /**
     * Отображает или скрывает кнопки, связанные с курсорами.
     *
     * @param visible true, если нужно показать кнопки; false - скрыть
     */
    public final void setCursorsVisible(boolean visible) {
        hCursorButton.visible = visible;
        vCursorButton.visible = visible;
        flagButton.visible = visible;
        labelButton.visible = visible;
        orderButton.visible = visible;
        versionButton.visible = visible;
        cursor360Button.visible = visible;
        // postInvalidate queues a redraw and may be called from a thread other than the UI thread,
        // such as the timer thread.
        view.postInvalidate();

        if (visible) {
            // A pending timer is cancelled first, so showing again restarts the countdown. Opening
            // twice, 1 s apart, fires the task once, 2.5 s after the second opening.
            if (hideTimer != null) {
                hideTimer.cancel();
                hideTimer = null;
            }
            hideTimer = new Timer();
            // A new Timer is needed each time because a cancelled java.util.Timer cannot schedule
            // further tasks.
            hideTimer.schedule(new PollTask(this, 10), 2500L);
        }
    }

    /**
     * Включает или отключает кнопки выравнивания.
     *
     * @param visible true - включить; false - отключить
     */
    public final void setAlignVisible(boolean visible) {
        // Only enabled changes; whether the align buttons appear is still decided by
        // setResizeVisible.
        align1Button.enabled = visible;
        align2Button.enabled = visible;
        align3Button.enabled = visible;
    }

    /**
     * Отображает или скрывает кнопки, связанные с изменением размера.
     *
     * @param visible true - показать; false - скрыть
     */
    public final void setResizeVisible(boolean visible) {
        resizeButton.visible = visible;
        align1Button.visible = visible;
        align2Button.visible = visible;
        align3Button.visible = visible;
        view.postInvalidate();

        // Shares hideTimer with setCursorsVisible, so opening this group cancels a countdown
        // started by the cursor group, and the reverse also holds.
        if (visible) {
            if (this.hideTimer != null) {
                this.hideTimer.cancel();
                this.hideTimer = null;
            }
            this.hideTimer = new Timer();
            this.hideTimer.schedule(new PollTask(this, 10), 2500L);
        }
    }
}
