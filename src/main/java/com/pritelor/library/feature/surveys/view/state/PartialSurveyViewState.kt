/*
 * Turns each survey event into a new SurveyViewState by way of reduce, which takes the previous
 * state and returns the next one. Every subclass builds a fresh SurveyViewState, so any field it
 * does not pass goes back to its default. For example, Data drops an earlier error and sets
 * loading to false. Loading, Login, Error, Empty and Data ignore the previous state. Answer and
 * Submit reuse only its data list.
 */
package com.pritelor.library.feature.surveys.view.state

import com.pritelor.library.feature.surveys.view.SurveyItemViewModelTransformer
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyItemViewModel
import com.pritelor.library.feature.surveys.view.model.SurveySubmitViewModel

sealed class PartialSurveyViewState {

  abstract fun reduce(previousState: SurveyViewState): SurveyViewState

  class Loading : PartialSurveyViewState() {

    override fun reduce(previousState: SurveyViewState): SurveyViewState {
      return SurveyViewState(loading = true)
    }
  }

  class Login : PartialSurveyViewState() {

    override fun reduce(previousState: SurveyViewState): SurveyViewState {
      return SurveyViewState(login = true)
    }
  }

  class Error(
    private val reason: Throwable
  ) : PartialSurveyViewState() {

    override fun reduce(previousState: SurveyViewState)
        : SurveyViewState {
      return SurveyViewState(error = reason)
    }
  }

  class Empty : PartialSurveyViewState() {

    override fun reduce(previousState: SurveyViewState): SurveyViewState {
      return SurveyViewState()
    }
  }

  class Data(
    private val data: List<SurveyItemViewModel>
  ) : PartialSurveyViewState() {

    override fun reduce(previousState: SurveyViewState): SurveyViewState {
      return SurveyViewState(data = data)
    }
  }

  class Answer(
    private val answer: AnswerViewModel<*>,
    private val transformer: SurveyItemViewModelTransformer
  ) : PartialSurveyViewState() {

    /**
     * Copying the list keeps its size and order, so an index into previous is also a valid index
     * into result.
     */
    override fun reduce(previousState: SurveyViewState): SurveyViewState {
      val previous = previousState.data
      val result = previous.toMutableList()

      var index = 0
      // The index advances for every item, replaced or not. For example, if only the second of
      // three items gets a non-null result from withAnswer, only result[1] changes.
      previous.forEach {
        val updated = transformer.withAnswer(it, answer)
        if (updated != null) {
          result[index] = updated
        }
        index++
      }

      return SurveyViewState(data = result)
    }
  }

  class Submit(
    private val submit: SurveySubmitViewModel
  ) : PartialSurveyViewState() {

    override fun reduce(previousState: SurveyViewState): SurveyViewState {
      val previous = previousState.data
      val result = previous.toMutableList()

      var index = 0
      // Only submit items with the same surveyId and an equal linkedObjects list are replaced; if
      // none match, the list is returned unchanged but submitSuccess is still true.
      previous.forEach {
        if (it is SurveySubmitViewModel) {
          if (it.surveyId == submit.surveyId && it.linkedObjects == submit.linkedObjects) {
            result[index] = submit
          }
        }

        index++
      }

      return SurveyViewState(data = result, submitSuccess = true)
    }
  }
}
