/*
 * Keeps screen state in a StateFlow and sends one-off effects and view intents through
 * SharedFlows. Writing state, effect or intent stores the value and publishes it, with effects and
 * intents emitted from coroutines in viewModelScope. Intents loop back to onViewIntent through a
 * collector started during construction. The setter methods are aliases for these three
 * properties, given distinct JVM names.
 */
package com.ixdevex.icam.core.mvi2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The initial state comes from a factory; the older subclasses hand in the state itself. A
 * subclass either handles each sent intent in onViewIntent or collects viewIntent itself by
 * overriding onCollectViewIntent.
 */
abstract class MviViewModel<I : Any, S : Any, E : Any>(initialState: () -> S) : ViewModel() {
    constructor(initialState: S) : this({ initialState })

    private var _effect: E? = null
    private var _intent: I? = null

    /**
     * The factory runs once, here, and state copies this first value.
     */
    private val _uiState: MutableStateFlow<S> = MutableStateFlow(initialState())
    val uiState: StateFlow<S> = _uiState

    /**
     * The setter writes the flow and then the field, so state and uiState.value agree after each
     * write.
     */
    var state: S = _uiState.value
    set(value) {
        _uiState.value = value
        field = value
    }

    /**
     * No replay and no buffer, so an effect emitted while nothing collects is dropped.
     */
    internal val _uiEffect: MutableSharedFlow<E> = MutableSharedFlow()
    val uiEffect: SharedFlow<E> = _uiEffect

    var effect: E
        get() {
            return _effect ?: throw RuntimeException("effect uninitialized")
        }

        set(value) {
            _effect = value
            viewModelScope.launch {
                _uiEffect.emit(value)
            }
        }

    internal val _viewIntent: MutableSharedFlow<I> = MutableSharedFlow()
    val viewIntent: SharedFlow<I> = _viewIntent

    var intent: I
        get() {
            return _intent ?: throw RuntimeException("intent uninitialized")
        }

        set(value) {
            _intent = value
            viewModelScope.launch {
                _viewIntent.emit(value)
            }
        }

    init {
        // This runs during base construction, so an override executes before the subclass's own
        // properties are initialized.
        onCollectViewIntent()
    }

    open fun onCollectViewIntent() {
        viewModelScope.launch {
            // Intents are handled one at a time, in arrival order, inside this single coroutine.
            _viewIntent.collect { onViewIntent(it) }
        }
    }

    open fun onViewIntent(viewIntent: I) {}

    fun sendViewIntent(viewIntent: I) {
        intent = viewIntent
    }

    @JvmName("updateState")
    fun setState(newState: S) {
        state = newState
    }

    @JvmName("updateIntent")
    fun setIntent(newValue: I) {
        intent = newValue
    }

    @JvmName("updateStateBy")
    fun setState(reducer: S.() -> S) {
        // For example, with count 2 in state, setState { copy(count = count + 1) } stores count 3
        // and publishes it.
        state = state.reducer()
    }

    /** The reducer reads the current state as its receiver or as its argument. */
    @JvmName("updateUiStateWith")
    fun updateUiState(reducer: S.(S) -> S) {
        state = state.reducer(state)
    }

    @JvmName("updateStateWith")
    fun updateState(reducer: S.(S) -> S) {
        state = state.reducer(state)
    }

    fun updateUiEffect(block: () -> E) {
        // The block runs at once on the caller's thread; only the emit is launched.
        effect = block()
    }

    @JvmName("currentState")
    fun getState(): S = state

    @JvmName("viewIntentFlow")
    fun getViewIntent(): SharedFlow<I> = viewIntent

    fun sendUiEffect(uiEffect: E) {
        effect = uiEffect
    }

    @JvmName("updateEffect")
    fun setEffect(uiEffect: E) {
        effect = uiEffect
    }
}
