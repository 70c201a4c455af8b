/* The page bridge that CommonWebViewActivity and OAuthTwoActivity inject when a page has loaded. A page queues a
   message ({actionType: ...}) with JalvilioJSBridge.send; the queue URL tells the app, which calls fetchQueue, and
   the queued messages go to androidInterface.onReceiveValue as one JSON array. */
(function () {
    if (window.JalvilioJSBridge) {
        return;
    }
    var queue = [];
    var frame = document.createElement('iframe');
    frame.style.display = 'none';
    document.documentElement.appendChild(frame);
    window.JalvilioJSBridge = {
        send: function (message) {
            queue.push(message);
            frame.src = 'weikescheme://__WEIKEJB_QUEUE_MESSAGE__';
        },
        fetchQueue: function () {
            var messages = JSON.stringify(queue);
            queue = [];
            androidInterface.onReceiveValue(messages);
        }
    };
})();
