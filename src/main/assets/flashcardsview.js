// Called by the study screen once the user asks for the answer.
function showAnswer() {
  var answers = document.getElementsByClassName('answer');
  for (var i = 0; i < answers.length; i++) answers[i].style.opacity = 1;
}

// The "Show Hint" button: reveals the hint without the tap reaching the body.
function showHint(button) {
  if (window.event) window.event.stopPropagation();
  var hints = document.getElementsByClassName('hint_container');
  for (var i = 0; i < hints.length; i++) hints[i].style.opacity = 1;
  button.style.display = 'none';
}

// A multiple choice or true/false button: marks the right choice (and a wrong pick), then tells
// the study screen whether the pick was right. The click does not reach the body.
function interactiveButtonClick(button) {
  if (window.event) window.event.stopPropagation();
  var correct = button.getAttribute('data-is_correct') == '1';
  var buttons = document.getElementsByTagName('button');
  for (var i = 0; i < buttons.length; i++) {
    if (buttons[i].getAttribute('data-is_correct') == '1') buttons[i].className += ' correct_choice';
  }
  if (!correct) button.className += ' wrong_choice';
  location.href = correct ? 'INTERACTIVE_CLICK_CORRECT' : 'INTERACTIVE_CLICK_INCORRECT';
}
