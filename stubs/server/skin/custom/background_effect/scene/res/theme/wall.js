// follows the tilt: a steep tilt eases, a small one snaps
function onUpdate(tilt) {
    var goal = exp(tilt*2+1);
    if (goal > 5) {
        Motion.setSpeed(0.5);
    else if (goal == 3) {
        Motion.setSpeed(1);
    else {
        Motion.setSpeed(0);
    }
    Motion.setTargetValue(goal);
    Motion.step();
    var now = Motion.getValue();
    return now;
}
