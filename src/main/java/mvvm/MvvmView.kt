package mvvm

/** A view that renders its view model's states and carries out its actions. */
interface MvvmView<S : Any, A> {
    val viewModel: MvvmViewModel<S, A>

    fun render(viewState: S)

    fun handleViewAction(viewAction: A)
}
