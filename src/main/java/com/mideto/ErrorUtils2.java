package com.mideto;

import android.content.res.Configuration;

import org.apache.commons.math3.exception.MathArithmeticException;
import org.apache.commons.math3.exception.NumberIsTooSmallException;
import org.apache.commons.math3.exception.util.Localizable;

/**
 * Утилитный класс для формирования сообщений об ошибках и генерации исключений.
 * <p>
 * Этот класс используется для создания информативных сообщений об ошибках во время выполнения,
 * в том числе исключений {@link IllegalArgumentException}, {@link NumberIsTooSmallException}, {@link MathArithmeticException} и других.
 */
public final class ErrorUtils2 {

    /**
     * Генерирует {@link IllegalArgumentException} с сообщением, содержащим значение и символ.
     *
     * @param value  значение, вызвавшее ошибку (обычно целое число)
     * @param c   символ, связанный с ошибкой
     * @param message базовое сообщение об ошибке
     */
    public static void throwIllegalArgument(int value, int c, String message) {
        StringBuilder sb = new StringBuilder(message);
        sb.append(value);
        // The int is cast straight to a char, so only its low 16 bits are used.
        sb.append((char) c);
        throw new IllegalArgumentException(sb.toString());
    }
    
    /**
     * Генерирует {@link IllegalArgumentException}, используя уже начатый {@link StringBuilder}.
     *
     * @param value   числовое значение, добавляемое в сообщение
     * @param message предварительно инициализированный {@link StringBuilder}
     */
    public static void throwIllegalArgumentAppended(int value, StringBuilder message) {
        message.append(value);
        throw new IllegalArgumentException(message.toString());
    }
    
    /**
     * Устанавливает поле {@code colorMode} в конфигурации.
     *
     * @param config конфигурация, в которой устанавливается значение
     * @param colorMode значение цветового режима
     */    
    public static void setColorMode(Configuration config, int colorMode) {
        config.colorMode = colorMode;
    }
    
    /**
     * Генерирует {@link NumberIsTooSmallException} с заданными границами.
     *
     * @param wrong значение, которое считается слишком маленьким
     * @param min нижняя граница
     * @param boundIsAllowed ненулевое значение, если сама граница допустима
     */
    public static void throwNumberTooSmall(Number wrong, Number min, int boundIsAllowed) {
        throw new NumberIsTooSmallException(wrong, min, boundIsAllowed != 0);
    }

    /**
     * Генерирует {@link NullPointerException} с переданным сообщением.
     *
     * @param message причина, по которой возникло NPE
     */    
    public static void throwNullPointer(String message) {
        throw new NullPointerException(message);
    }

    /**
     * Генерирует {@link IllegalStateException} с конкатенацией базовой строки и четырёх значений{@link StringBuilder}
     *
     * @param one   базовая строка сообщения
     * @param two   первый параметр, добавляемый в сообщение
     * @param three второй параметр
     * @param four  третий параметр
     * @param five  четвёртый параметр
     */    
    public static void throwIllegalState(String one, Object two, Object three, Object four, Object five) {
        StringBuilder sb = new StringBuilder(one).append(two).append(three).append(four).append(five);
        throw new IllegalStateException(sb.toString());
    }

    /**
     * Генерирует {@link MathArithmeticException}.
     *
     * @param pattern локализуемая строка формата сообщения об ошибке
     * @param args    аргументы сообщения об ошибке
     */    
    public static void throwArithmetic(Localizable pattern, Object[] args) {
        throw new MathArithmeticException(pattern, args);
    }

    /**
     * Генерирует {@link IllegalStateException} с заданным сообщением.
     *
     * @param message текст сообщения об ошибке
     */
    public static void throwIllegalStateWithText(String message) {
        throw new IllegalStateException(message);
    }

    /**
     * Генерирует {@link IndexOutOfBoundsException} с заданным сообщением.
     *
     * @param message описание ошибки выхода за границы массива
     */    
    public static void throwIndexOutOfBounds(String message) {
        throw new IndexOutOfBoundsException(message);
    }
    
    /**
     * Генерирует {@link UnsupportedOperationException} с заданным сообщением.
     *
     * @param message причина, по которой операция не поддерживается
     */
    public static void throwUnsupported(String message) {
        throw new UnsupportedOperationException(message);
    }

}
